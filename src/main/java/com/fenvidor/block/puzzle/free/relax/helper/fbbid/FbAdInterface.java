package com.fenvidor.block.puzzle.free.relax.helper.fbbid;

/**
 * Implemented by the game and set through AudienceNetworkInitializeHelper.UnitySetFbAdInterface;
 * each event names its ad type as the AdType constant, e.g. "Banner".
 */
public interface FbAdInterface {
  void OnAdLoadSuccess(String adType);

  void OnAdLoadFailed(String adType, String msg);

  void OnAdShow(String adType);

  void OnAdImp(String adType);

  void OnAdClose(String adType);

  void OnAdClick(String adType);

  void OnAdReward();
}
