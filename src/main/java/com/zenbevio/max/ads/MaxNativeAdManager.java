package com.zenbevio.max.ads;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 - 原生广告管理类。
 - 负责管理和维护所有原生广告的生命周期，确保资源的有效利用。
 */
class MaxNativeAdManager {
    // 应用上下文
    private final Context mAppContext;
    // 控制器映射表，键为广告单元ID，值为对应的控制器实例
    private final Map<String, MaxNativeAdController> mControllers;
    // 回调接口，用于通知外部广告事件
    private UnityMaxNativeAdCallback mCallback;

    /**
     * Controllers receive this application context, never the caller's own context.
     */
    MaxNativeAdManager(Context context) {
        // 使用应用级上下文，避免持有 Activity 引用
        mAppContext = context.getApplicationContext();
        // 初始化控制器映射表
        mControllers = new HashMap<>();
    }

    /**
     - 设置广告事件回调接口。
     - 更新管理器本身及其管理的所有控制器的回调。
     - @param callback 回调接口实例
     */
    synchronized void setCallback(UnityMaxNativeAdCallback callback) {
        // Stored so controllers made later by createNativeAd start with the current callback, not
        // only the existing ones.
        mCallback = callback;
        // 将回调设置到所有现有的控制器中
        for (MaxNativeAdController controller : mControllers.values()) {
            controller.setCallback(callback);
        }
    }

    /**
     - 创建一个新的原生广告实例。
     - 如果已存在相同 ID 的广告，会先销毁旧的再创建新的。
     - @param adUnitId 广告单元 ID
     */
    synchronized void createNativeAd(String adUnitId) {
        // 如果已存在旧的广告实例，先销毁它
        MaxNativeAdController oldController = mControllers.remove(adUnitId);
        // Removing before destroying keeps at most one controller per ad unit ID. Recreating an ID
        // discards its loaded state.
        if (oldController != null) {
            oldController.destroy();
        }
        // 创建新的控制器并存入映射表
        MaxNativeAdController controller = new MaxNativeAdController(mAppContext, adUnitId, mCallback);
        // Gets the callback current at creation. It is null if setCallback has not run yet.
        mControllers.put(adUnitId, controller);
    }

    /**
     - 判断是否已创建指定的原生广告。
     - @param adUnitId 广告单元 ID
     - @return 如果已创建返回 true，否则返回 false
     */
    synchronized boolean hasNativeAd(String adUnitId) {
        return mControllers.containsKey(adUnitId);
    }

    /**
     - 开始加载原生广告。
     - @param adUnitId 广告单元 ID
     - @param activity 当前的 Activity 上下文
     - @return 加载是否已成功开始
     */
    synchronized boolean loadNativeAd(String adUnitId, Activity activity) {
        MaxNativeAdController controller = mControllers.get(adUnitId);
        if (controller == null) {
            return false;
        }
        // False here only means the ID is unknown. Otherwise the controller decides.
        return controller.load(activity);
    }

    /**
     - 检查广告是否已就绪。
     - @param adUnitId 广告单元 ID
     - @return 如果广告已就绪返回 true，否则返回 false
     */
    synchronized boolean isNativeAdReady(String adUnitId) {
        MaxNativeAdController controller = mControllers.get(adUnitId);
        // An unknown ID counts as not ready rather than as an error.
        return controller != null && controller.isReady();
    }

    /**
     - 获取指定的原生广告控制器。
     - @param adUnitId 广告单元 ID
     - @return 控制器实例，如果不存在则返回 null
     */
    synchronized MaxNativeAdController getController(String adUnitId) {
        return mControllers.get(adUnitId);
    }

    /**
     - 销毁指定的原生广告并释放资源。
     - @param adUnitId 广告单元 ID
     */
    synchronized void destroyNativeAd(String adUnitId) {
        // Removed first, so a repeated destroy of the same ID does nothing.
        MaxNativeAdController controller = mControllers.remove(adUnitId);
        if (controller != null) {
            controller.destroy();
        }
    }

    /**
     - 销毁当前管理器管理的所有原生广告实例。
     */
    synchronized void destroyAll() {
        // Every controller is destroyed before the map is cleared. Clearing first would drop them
        // undestroyed.
        for (MaxNativeAdController controller : mControllers.values()) {
            controller.destroy();
        }
        mControllers.clear();
    }
}
