package com.zenbevio.max.ads;

/**
 - Unity 原生广告回调接口。
 - 用于将广告加载与展示状态反馈给 Unity 侧。
 */
public interface UnityMaxNativeAdCallback {
    /**
     - 当广告加载成功时触发。
     - @param adUnitId 广告单元 ID
     */
    void onAdLoaded(String adUnitId);

    /**
     - 当广告加载失败时触发。
     - @param adUnitId 广告单元 ID
     - @param errorCode 错误代码
     - @param errorMessage 错误描述信息
     */
    void onAdLoadFailed(String adUnitId, int errorCode, String errorMessage);

    /**
     - 当广告在界面上成功展示时触发。
     - @param adUnitId 广告单元 ID
     */
    void onAdDisplayed(String adUnitId);

    /**
     - 当广告展示失败时触发。
     - @param adUnitId 广告单元 ID
     - @param errorCode 错误代码
     - @param errorMessage 错误描述信息
     */
    void onAdDisplayFailed(String adUnitId, int errorCode, String errorMessage);

    /**
     - 当广告被用户点击时触发。
     - @param adUnitId 广告单元 ID
     */
    void onAdClicked(String adUnitId);

    /**
     - 当广告被隐藏或关闭时触发。
     - @param adUnitId 广告单元 ID
     */
    void onAdHidden(String adUnitId);

    /**
     - 当广告产生收益时触发（用于统计收益）。
     - @param adUnitId 广告单元 ID
     - @param networkName 广告源网络名称
     - @param revenuePrecision 收益精度描述
     - @param revenueMicros 收益金额（微单位）
     - @param currency 货币代码
     */
    void onAdRevenuePaid(String adUnitId, String networkName, int revenuePrecision, long revenueMicros, String currency);
}
