/*
 * Static entry point for Unity that checks the MAX SDK was already initialized elsewhere, then
 * routes create, load, show and destroy requests for native ads to one shared MaxNativeAdManager
 * keyed by ad unit ID. Most public methods hand their work to runOnMainThread, so the private
 * Internal methods run on the main looper, while IsInitialized and IsNativeAdReady answer on the
 * caller's thread. Problems are reported through the stored callback with negative error codes
 * instead of being thrown. Initialize must succeed first: until it sets the flag, create is
 * ignored and load and show report CODE_NOT_INITIALIZED.
 */
package com.zenbevio.max.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.safedk.android.utils.Logger;

import java.lang.reflect.Field;

/**
 - 原生广告静态入口类。
 - 提供供 Unity 侧调用的静态接口，负责 SDK 初始化检查、上下文获取及广告流程调度。
 */
public class UnityMaxNativeAds {
    // 日志标签前缀
    static final String TAG = "[native_ad]";
    // Intent 传递广告单元 ID 的键
    static final String EXTRA_AD_UNIT_ID = "extra_ad_unit_id";

    // 状态锁，用于线程安全地操作 sIsInitialized
    private static final Object STATE_LOCK = new Object();
    // 主线程 Handler，确保所有 UI 相关和 SDK 交互在主线程进行
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    // 原生广告错误码：未初始化
    static final int CODE_NOT_INITIALIZED = -1000;
    // 原生广告错误码：无效的广告单元 ID
    static final int CODE_INVALID_AD_UNIT_ID = -1001;
    // 原生广告错误码：无当前 Activity
    static final int CODE_NO_CURRENT_ACTIVITY = -1002;
    // 原生广告错误码：广告未创建
    static final int CODE_AD_NOT_CREATED = -1003;
    // 原生广告错误码：广告未准备好
    static final int CODE_AD_NOT_READY = -1004;
    // 原生广告错误码：内部错误
    static final int CODE_INTERNAL_ERROR = -1005;

    // SDK 初始化状态标识（受 STATE_LOCK 保护）
    private static boolean sIsInitialized = false;
    // 静态变量：原生广告管理器实例
    private static MaxNativeAdManager sNativeAdManager;
    // 静态变量：通知 Unity 侧的回调实例
    private static UnityMaxNativeAdCallback sCallback;

    /**
     - 初始化原生广告模块。
     - 该方法应在调用其他广告方法前被调用。
     - @param callback 广告状态回调接口
     */
    public static void Initialize(UnityMaxNativeAdCallback callback) {
        // Initialization is queued when called off the main thread, so an IsInitialized call made
        // right afterwards from another thread can still return false.
        runOnMainThread(() -> initializeInternal(callback));
    }

    /**
     - 检查原生广告模块是否已初始化。
     - @return 如果已初始化返回 true，否则返回 false
     */
    public static boolean IsInitialized() {
        // Read under STATE_LOCK because initializeInternal writes the flag on the main thread
        // while Unity may poll from its own thread.
        synchronized (STATE_LOCK) {
            return sIsInitialized;
        }
    }

    /**
     - 创建一个原生广告实例。
     - @param adUnitId 广告单元 ID
     */
    public static void CreateNativeAd(String adUnitId) {
        runOnMainThread(() -> createNativeAdInternal(adUnitId));
    }

    /**
     - 开始加载原生广告。
     - @param adUnitId 广告单元 ID
     */
    public static void LoadNativeAd(String adUnitId) {
        runOnMainThread(() -> loadNativeAdInternal(adUnitId));
    }

    /**
     - 检查指定 adUnitId 的原生广告是否已加载完成。
     - @param adUnitId 广告单元 ID
     - @return 如果广告已就绪返回 true，否则返回 false
     */
    public static boolean IsNativeAdReady(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        // Returns false until a successful Initialize or create has built the manager; the
        // manager's own methods are synchronized against main-thread changes.
        return sNativeAdManager != null && sNativeAdManager.isNativeAdReady(adUnitId);
    }

    /**
     - 展示已加载好的原生广告。
     - 该方法会拉起全屏展示页面。
     - @param adUnitId 广告单元 ID
     */
    public static void ShowNativeAd(String adUnitId) {
        runOnMainThread(() -> showNativeAdInternal(adUnitId));
    }

    /**
     - 销毁指定的原生广告实例。
     - @param adUnitId 广告单元 ID
     */
    public static void DestroyNativeAd(String adUnitId) {
        runOnMainThread(() -> destroyNativeAdInternal(adUnitId));
    }

    /**
     - 销毁所有原生广告实例。
     */
    public static void DestroyAll() {
        // No initialization check here; with no manager yet this does nothing.
        runOnMainThread(() -> {
            if (sNativeAdManager != null) {
                sNativeAdManager.destroyAll();
            }
        });
    }

    /**
     - 显示 MAX SDK 官方提供的测试调试器（Mediation Debugger）。
     */
    public static void ShowMediationDebugger() {
        runOnMainThread(() -> {
            // Neither skip path reaches the callback; only a log line records it.
            if (!isInitializedInternal()) {
                Log.i(TAG, "show mediation debugger skipped because sdk is not initialized");
                return;
            }
            Activity currentActivity = getCurrentActivity();
            if (currentActivity == null) {
                Log.i(TAG, "show mediation debugger skipped because current activity is null");
                return;
            }
            AppLovinSdk.getInstance(currentActivity).showMediationDebugger();
            Log.i(TAG, "show mediation debugger");
        });
    }

    /**
     - 内部初始化实现。
     */
    private static void initializeInternal(UnityMaxNativeAdCallback callback) {
        // The callback is stored before any check, so even a failed initialize keeps it and later
        // load or show failures are still reported.
        sCallback = callback;
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            synchronized (STATE_LOCK) {
                sIsInitialized = false;
            }
            Log.i(TAG, "initialize failed because currentActivity is null");
            return;
        }

        try {
            // This module never starts the SDK itself; it only reads whether the host app already
            // did.
            boolean externallyInitialized = AppLovinSdk.getInstance(currentActivity
                .getApplicationContext()).isInitialized();
            if (!externallyInitialized) {
                synchronized (STATE_LOCK) {
                    sIsInitialized = false;
                }
                Log.i(TAG, "initialize failed because MAX SDK is not initialized externally");
                return;
            }
            synchronized (STATE_LOCK) {
                sIsInitialized = true;
            }
            // Called only after the flag is true; it also pushes the new callback into existing
            // controllers, so a repeated Initialize replaces the callback for ads already created.
            ensureManager(currentActivity.getApplicationContext());
            Log.i(TAG, "MAX SDK is already initialized externally");
        } catch (Throwable throwable) {
            // Any throwable from the SDK lookup leaves the module uninitialized instead of
            // escaping the posted runnable.
            synchronized (STATE_LOCK) {
                sIsInitialized = false;
            }
            Log.i(TAG, "MAX SDK state check failed: " + throwable.getMessage());
        }
    }

    /**
     - 内部创建广告实现。
     */
    private static void createNativeAdInternal(String adUnitId) {
        // Create has no failure callback, so each rejected case is only logged.
        if (!isInitializedInternal()) {
            Log.i(TAG, "create native ad ignored because sdk is not initialized");
            return;
        }
        if (TextUtils.isEmpty(adUnitId)) {
            Log.i(TAG, "create native ad ignored because adUnitId is empty");
            return;
        }
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            Log.i(TAG, "create native ad ignored because current activity is null");
            return;
        }
        ensureManager(currentActivity.getApplicationContext());
        // Replaces and destroys any controller already registered under this ID, so creating again
        // discards a loaded ad.
        sNativeAdManager.createNativeAd(adUnitId);
        Log.i(TAG, "create native ad adUnitId:" + adUnitId);
    }

    /**
     * Checks run in a fixed order and the first failing one picks the code; for example,
     * uninitialized with an empty ID reports CODE_NOT_INITIALIZED with the ID as given, not "".
     */
    private static void loadNativeAdInternal(String adUnitId) {
        if (!isInitializedInternal()) {
            notifyAdLoadFailed(adUnitId, CODE_NOT_INITIALIZED, "MAX SDK is not initialized");
            return;
        }
        if (TextUtils.isEmpty(adUnitId)) {
            notifyAdLoadFailed("", CODE_INVALID_AD_UNIT_ID, "adUnitId is empty");
            return;
        }
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            notifyAdLoadFailed(adUnitId, CODE_NO_CURRENT_ACTIVITY, "currentActivity is null");
            return;
        }
        if (sNativeAdManager == null || !sNativeAdManager.hasNativeAd(adUnitId)) {
            notifyAdLoadFailed(adUnitId, CODE_AD_NOT_CREATED, "native ad is not created");
            return;
        }
        // A successful start reports nothing here; the result arrives later from the controller
        // through the callback, and only a refused start becomes CODE_INTERNAL_ERROR.
        boolean started = sNativeAdManager.loadNativeAd(adUnitId, currentActivity);
        if (!started) {
            notifyAdLoadFailed(adUnitId, CODE_INTERNAL_ERROR, "native ad load start failed");
        }
    }

    /**
     - 内部展示广告实现。
     - 检查广告状态后拉起全屏活动页。
     */
    private static void showNativeAdInternal(String adUnitId) {
        // Same check order as loading, with readiness added last so an uncreated ad reports
        // CODE_AD_NOT_CREATED rather than CODE_AD_NOT_READY.
        if (!isInitializedInternal()) {
            notifyAdDisplayFailed(adUnitId, CODE_NOT_INITIALIZED, "MAX SDK is not initialized");
            return;
        }
        if (TextUtils.isEmpty(adUnitId)) {
            notifyAdDisplayFailed("", CODE_INVALID_AD_UNIT_ID, "adUnitId is empty");
            return;
        }
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            notifyAdDisplayFailed(adUnitId, CODE_NO_CURRENT_ACTIVITY, "currentActivity is null");
            return;
        }
        if (sNativeAdManager == null || !sNativeAdManager.hasNativeAd(adUnitId)) {
            notifyAdDisplayFailed(adUnitId, CODE_AD_NOT_CREATED, "native ad is not created");
            return;
        }
        if (!sNativeAdManager.isNativeAdReady(adUnitId)) {
            notifyAdDisplayFailed(adUnitId, CODE_AD_NOT_READY, "native ad is not ready");
            return;
        }
        // Only the ad unit ID travels in the intent; the controller itself stays in the manager
        // and is reachable through getNativeAdController.
        Intent intent = new Intent(currentActivity, MaxNativeAdActivity.class);
        intent.putExtra(EXTRA_AD_UNIT_ID, adUnitId);
        try {
            // Any throwable from starting the activity is turned into a display failure with
            // CODE_INTERNAL_ERROR.
            safedkStartActivity(currentActivity, intent);
            Log.i(TAG, "show native ad adUnitId:" + adUnitId);
        } catch (Throwable throwable) {
            notifyAdDisplayFailed(adUnitId, CODE_INTERNAL_ERROR, "show native ad failed: " + throwable.getMessage());
            Log.i(TAG, "show native ad failed adUnitId:" + adUnitId + " message:" + throwable.getMessage());
        }
    }

    private static void destroyNativeAdInternal(String adUnitId) {
        // Destroying ignores the initialization flag; an empty ID or missing manager makes it a
        // silent no-op.
        if (TextUtils.isEmpty(adUnitId) || sNativeAdManager == null) {
            return;
        }
        sNativeAdManager.destroyNativeAd(adUnitId);
        Log.i(TAG, "destroy native ad adUnitId:" + adUnitId);
    }

    /**
     - 获取指定 ID 的控制器。
     - @param adUnitId 广告单元 ID
     - @return 控制器实例，如果未找到则返回 null
     */
    static MaxNativeAdController getNativeAdController(String adUnitId) {
        // Lookup for other classes in this package; yields null for an empty ID, before any
        // manager exists, or for an unknown ID.
        if (TextUtils.isEmpty(adUnitId) || sNativeAdManager == null) {
            return null;
        }
        return sNativeAdManager.getController(adUnitId);
    }

    /**
     * Package-visible so other classes can report display failures through the same callback; does
     * nothing when no callback was set.
     */
    static void notifyAdDisplayFailed(String adUnitId, int errorCode, String errorMessage) {
        if (sCallback != null) {
            sCallback.onAdDisplayFailed(adUnitId, errorCode, errorMessage);
        }
    }

    static void onNativeAdActivityClosed(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId) || sNativeAdManager == null) {
            return;
        }
        // The controller is fetched and told to send hidden before destroyNativeAdInternal removes
        // it from the manager; reversed, the lookup would find nothing.
        MaxNativeAdController controller = sNativeAdManager.getController(adUnitId);
        if (controller != null) {
            controller.notifyHiddenIfNeeded();
        }
        destroyNativeAdInternal(adUnitId);
    }

    /**
     * Load failures are dropped silently when Initialize was never called, because sCallback is
     * still null.
     */
    private static void notifyAdLoadFailed(String adUnitId, int errorCode, String errorMessage) {
        if (sCallback != null) {
            sCallback.onAdLoadFailed(adUnitId, errorCode, errorMessage);
        }
    }

    private static boolean isInitializedInternal() {
        synchronized (STATE_LOCK) {
            return sIsInitialized;
        }
    }

    /**
     * The manager is built once and kept; later calls ignore the passed context and only refresh
     * the callback.
     */
    private static void ensureManager(Context context) {
        if (sNativeAdManager == null) {
            sNativeAdManager = new MaxNativeAdManager(context.getApplicationContext());
        }
        // Re-applied even for an existing manager so controllers created earlier pick up a
        // callback set by a later Initialize.
        sNativeAdManager.setCallback(sCallback);
    }

    /**
     - 确保代码逻辑在主线程执行。
     */
    private static void runOnMainThread(Runnable runnable) {
        // On the main thread the work runs inline and finishes before the call returns; otherwise
        // it is posted and the call returns at once.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    /**
     - 通过反射获取当前 Unity 播放器的 Activity。
     */
    private static Activity getCurrentActivity() {
        try {
            // Reflection reads Unity's static currentActivity field without a compile-time
            // dependency; a null receiver is used because the field is static.
            Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            Field field = unityPlayerClass.getDeclaredField("currentActivity");
            Object activityObject = field.get(null);
            // A null or non-Activity value falls through to return null.
            if (activityObject instanceof Activity) {
                return (Activity) activityObject;
            }
        } catch (Throwable throwable) {
            // Any reflection failure, such as the class being absent, also yields null, which
            // callers treat as no current activity.
            Log.i(TAG, "get current activity failed: " + throwable.getMessage());
        }
        return null;
    }

    /**
     - 经 SafeDK 记录后启动 Activity；intent 为空时直接返回。
     */
    public static void safedkStartActivity(Activity activity, Intent intent) {
        // The log line is written before the null check, so it appears even when nothing is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // Assumes a non-null activity; showNativeAdInternal checks for one before calling.
        activity.startActivity(intent);
    }
}
