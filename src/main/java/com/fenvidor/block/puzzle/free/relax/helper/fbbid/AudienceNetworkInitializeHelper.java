/*
 * Loads Audience Network banner, interstitial and rewarded ads from bid payloads and passes their
 * events to a registered FbAdInterface as strings. All state is static and shared, and initialize
 * must run first, because every ad object and UI post uses the Activity it stores. Loads are
 * ignored until the SDK's init callback sets m_Inited. Each format goes load bid, then a listener
 * clears its loading flag and reports, then a ready check, show and destroy. Destroy resets the
 * state, so the next load builds a fresh object. Banner view work is posted to the UI thread;
 * interstitial and reward calls run on the caller's thread.
 */
package com.fenvidor.block.puzzle.free.relax.helper.fbbid;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.fenvidor.block.puzzle.free.relax.helper.utils.Utils;

/**
 * Instances exist only as the SDK init listener created in initialize; everything else is static.
 */
public class AudienceNetworkInitializeHelper implements AudienceNetworkAds.InitListener {
  private static final String m_TAG = "[FBAd_android]:";

  /**
   * Receiver for every forwarded event; while it is null, the On* relays drop events silently.
   */
  private static FbAdInterface m_FbAdInterface;

  /**
   * Gates banner loads and the creation of interstitial and reward objects; it is set only by
   * onInitialized.
   */
  private static boolean m_Inited = false;
  /**
   * Last Activity passed to initialize; it is used to build ad objects, find the content view and
   * post UI work, so calls made before initialize would dereference null.
   */
  static private Activity m_Context;
  /**
   * Root content view the banner is attached to, found once and kept after destroyBanner.
   */
  static private FrameLayout m_BannerLayout;
  static private AdView m_BannerAdView;
  static private AdListener m_BannerAdListener;
  static private boolean m_BannerIsLoading = false;
  /**
   * Created once on the first banner load and reused for later views: full width, wrap height,
   * anchored to the bottom.
   */
  static private FrameLayout.LayoutParams m_BannerLayoutParams;
  static private InterstitialAd m_InterstitialAd;
  static private InterstitialAdListener m_InterstitialAdListener;
  static private boolean m_InterIsLoading = false;
  static private RewardedVideoAd m_RewardedVideoAd;
  static private RewardedVideoAdListener m_RewardedVideoAdListener;
  static private boolean m_RewardIsLoading = false;
  /**
   * Tracks the last requested visibility, so show and hide only post UI work when the state
   * actually changes.
   */
  private static boolean m_IsBannerShowing;

  /**
   * Returns the SDK's bidder token for the bidding flow whose winning payload is later passed to
   * the load*Bid methods.
   */
  public static String getToken(Activity context) {
    return BidderTokenProvider.getBidderToken(context);
  }

  public static void initialize(Activity context) {
    m_Context = context;
    // If the SDK already reports itself initialized, no listener is registered here, so m_Inited
    // changes only if an earlier call's listener set it. m_Context is still replaced above.
    if (!AudienceNetworkAds.isInitialized(context)) {
      AudienceNetworkAds.buildInitSettings(context)
          .withInitListener(new AudienceNetworkInitializeHelper())
          .initialize();
      Log.i(m_TAG, "fb ad init");
    }
  }

  @Override
  public void onInitialized(AudienceNetworkAds.InitResult result) {
    Log.i(m_TAG, result.getMessage());
    // The flag is set whenever this callback fires; the result is only logged, not checked.
    m_Inited = true;
  }

  /**
   * May be called before or after initialize; events raised before it is set are lost, not queued.
   */
  public static void UnitySetFbAdInterface(FbAdInterface fbAdInterface) {
    m_FbAdInterface = fbAdInterface;
    Log.i(m_TAG, "set unity interface");
  }

  public static void OnAdLoadSuccess(AdType adType) {
    if (m_FbAdInterface == null) {
      return;
    }
    // The enum constant name is sent, so AdType.Banner reaches the receiver as "Banner".
    m_FbAdInterface.OnAdLoadSuccess(adType.name());
  }

  public static void OnAdLoadFailed(AdType adType, String msg) {
    if (m_FbAdInterface == null) {
      return;
    }
    m_FbAdInterface.OnAdLoadFailed(adType.name(), msg);
  }

  public static void OnAdShow(AdType adType) {
    if (m_FbAdInterface == null) {
      return;
    }
    m_FbAdInterface.OnAdShow(adType.name());
  }

  public static void OnAdImp(AdType adType) {
    if (m_FbAdInterface == null) {
      return;
    }
    m_FbAdInterface.OnAdImp(adType.name());
  }

  public static void OnAdClose(AdType adType) {
    if (m_FbAdInterface == null) {
      return;
    }
    m_FbAdInterface.OnAdClose(adType.name());
  }

  public static void OnAdClick(AdType adType) {
    if (m_FbAdInterface == null) {
      return;
    }
    m_FbAdInterface.OnAdClick(adType.name());
  }

  public static void OnAdReward() {
    if (m_FbAdInterface == null) {
      return;
    }
    m_FbAdInterface.OnAdReward();
  }

  public static boolean isBannerReady() {
    if (m_BannerAdView == null) {
      return false;
    }
    // A view that exists but whose ad was invalidated by the SDK counts as not ready; a view still
    // loading its first ad is not checked here.
    return !m_BannerAdView.isAdInvalidated();
  }

  /**
   * adUnit is used only when the view is created; while a view exists, later calls reuse its
   * placement and only send the new payload.
   */
  public static void loadBannerBid(final String adUnit, final String payload) {

    if (!m_Inited) {
      return;
    }

    if (m_BannerIsLoading) {
      return;
    }
    // An empty or null payload returns before the loading flag is raised, so a later call with a
    // real bid can still proceed.
    if (Utils.isNullOrEmpty(payload)) {
      return;
    }
    // The flag is raised before the view may exist, because creation and the first load are posted
    // to the UI thread. It drops in onError or onAdLoaded, or when destroyBanner releases the view,
    // so any call in between is ignored.
    m_BannerIsLoading = true;

    // The view is created lazily on the UI thread, because the SDK view and addView must run
    // there; m_BannerAdView stays null until the posted task runs.
    if (m_BannerAdView == null) {
      m_Context.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Create a banner's ad view with the given placement ID
          m_BannerAdView = new AdView(m_Context, adUnit, AdSize.BANNER_HEIGHT_50);
          if (m_BannerLayoutParams == null) {
            m_BannerLayoutParams =
                new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            m_BannerLayoutParams.gravity = Gravity.BOTTOM;
          }
          // Add the ad view to your activity layout
          if (m_BannerLayout == null) {
            m_BannerLayout = m_Context.findViewById(android.R.id.content);
          }
          // The new view is added with default visibility, so it appears as soon as an ad fills
          // it, even before showBanner is called.
          m_BannerLayout.addView(m_BannerAdView, m_BannerLayoutParams);
          // Request an ad
          if (m_BannerAdListener == null) {
            // One listener is built and reused for every banner view, so its flag handling and
            // relays also apply to views created after destroyBanner.
            m_BannerAdListener =
                new AdListener() {
                  @Override
                  public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    m_BannerIsLoading = false;
                    Log.i(m_TAG, "banner ad load failed:" + adError.getErrorMessage());
                    OnAdLoadFailed(AdType.Banner, adError.getErrorMessage());
                  }

                  @Override
                  public void onAdLoaded(Ad ad) {
                    // Ad loaded callback
                    m_BannerIsLoading = false;
                    Log.i(m_TAG, "banner ad loaded.");
                    OnAdLoadSuccess(AdType.Banner);
                  }

                  @Override
                  public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    OnAdClick(AdType.Banner);
                  }

                  @Override
                  public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.i(m_TAG, "banner ad imp.");
                    OnAdImp(AdType.Banner);
                  }
                };
          }
          m_BannerAdView.loadAd(
              m_BannerAdView
                  .buildLoadAdConfig()
                  .withAdListener(m_BannerAdListener)
                  .withBid(payload)
                  .build());
          Log.i(m_TAG, "load banner bid");
        }
      });
    } else {
      // This reload runs on the caller's thread, not posted like the first load; it reuses the
      // listener set on creation.
      m_BannerAdView.loadAd(
          m_BannerAdView
              .buildLoadAdConfig()
              .withAdListener(m_BannerAdListener)
              .withBid(payload)
              .build());
      Log.i(m_TAG, "load banner bid");
    }
  }

  /**
   * Returns early while the view is still being created, because m_BannerAdView is assigned only
   * inside the posted task.
   */
  public static void showBanner() {
    if (m_BannerAdView == null) {
      return;
    }
    if (m_IsBannerShowing) {
      return;
    }
    // The flag flips right away on the calling thread, while the visibility change happens later
    // on the UI thread.
    m_IsBannerShowing = true;

    m_Context.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            m_BannerAdView.setVisibility(View.VISIBLE);
            Log.i(m_TAG, "show banner");
          }
        });
  }

  public static void hideBanner() {
    if (m_BannerAdView == null) {
      return;
    }
    // Hiding a banner that was never shown through showBanner does nothing, even though the
    // freshly added view is visible.
    if (!m_IsBannerShowing) {
      return;
    }
    m_IsBannerShowing = false;

    m_Context.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            // Hide the ad visually; it stays in the view hierarchy
            m_BannerAdView.setVisibility(View.INVISIBLE);
            Log.i(m_TAG, "hide banner");
          }
        });
  }

  public static void destroyBanner() {

    if (m_BannerAdView == null) {
      return;
    }

    // Reset now, so a showBanner after a new load will not be skipped.
    m_IsBannerShowing = false;

    m_Context.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            // Removal and destroy run together on the UI thread; the null checks cover a second
            // destroy posted before the first one ran.
            if (m_BannerLayout != null) {
              m_BannerLayout.removeView(m_BannerAdView);
            }
            if (m_BannerAdView != null) {
              m_BannerAdView.destroy();
              m_BannerAdView = null;
              // A destroyed view never calls back, so a load still in progress ends here.
              m_BannerIsLoading = false;
            }
            Log.i(m_TAG, "destroy banner");
          }
        });
  }

  /**
   * Returns without creating anything before SDK init, which the caller detects by the ad still
   * being null.
   */
  private static void initInterAd(String adUnit) {
    if (!m_Inited) {
      return;
    }
    // Create the interstitial unit with the given placement ID
    m_InterstitialAd = new InterstitialAd(m_Context, adUnit);
    // The listener is rebuilt with each new interstitial object and is attached on every load
    // through the load config.
    m_InterstitialAdListener =
        new InterstitialAdListener() {
          @Override
          public void onInterstitialDisplayed(Ad ad) {
            // Interstitial ad displayed callback
            Log.i(m_TAG, "Interstitial ad displayed.");
            OnAdShow(AdType.Interstitial);
          }

          @Override
          public void onInterstitialDismissed(Ad ad) {
            // Interstitial dismissed callback
            Log.i(m_TAG, "Interstitial ad dismissed.");
            OnAdClose(AdType.Interstitial);
          }

          @Override
          public void onError(Ad ad, AdError adError) {
            // Ad error callback
            Log.e(m_TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            // Clearing the flag on both error and success lets the next loadInterBid go ahead.
            m_InterIsLoading = false;
            OnAdLoadFailed(AdType.Interstitial, adError.getErrorMessage());
          }

          @Override
          public void onAdLoaded(Ad ad) {
            // Interstitial ad is loaded and ready to be displayed
            Log.i(m_TAG, "Interstitial ad is loaded and ready to be displayed!");
            m_InterIsLoading = false;
            OnAdLoadSuccess(AdType.Interstitial);
          }

          @Override
          public void onAdClicked(Ad ad) {
            // Ad clicked callback
            Log.i(m_TAG, "Interstitial ad clicked!");
            OnAdClick(AdType.Interstitial);
          }

          @Override
          public void onLoggingImpression(Ad ad) {
            // Ad impression logged callback
            Log.i(m_TAG, "Interstitial ad impression logged!");
            OnAdImp(AdType.Interstitial);
          }
        };
  }

  /**
   * Ready means created, loaded and not invalidated; for example, a loaded ad that the SDK has
   * since invalidated returns false.
   */
  public static boolean isInterReady() {
    if (m_InterstitialAd == null) {
      return false;
    }
    if (!m_InterstitialAd.isAdLoaded()) {
      return false;
    }
    if (m_InterstitialAd.isAdInvalidated()) {
      return false;
    }
    return true;
  }

  /**
   * Like the banner, the interstitial keeps its first placement ID until destroyInter clears the
   * object.
   */
  public static void loadInterBid(String adUnit, String payload) {
    if (m_InterstitialAd == null) {
      initInterAd(adUnit);
    }
    // Covers initInterAd returning early before SDK init, so nothing is loaded and the flag stays
    // down.
    if (m_InterstitialAd == null) {
      return;
    }

    if (m_InterIsLoading) {
      return;
    }

    if (Utils.isNullOrEmpty(payload)) {
      return;
    }

    // Raised only after every early return, so a skipped call never leaves the flag stuck.
    m_InterIsLoading = true;

    m_InterstitialAd.loadAd(
        m_InterstitialAd
            .buildLoadAdConfig()
            .withAdListener(m_InterstitialAdListener)
            .withBid(payload)
            .build());
    Log.i(m_TAG, "load inter bid");
  }

  /**
   * Silently does nothing when not ready; callers should check isInterReady or wait for
   * OnAdLoadSuccess.
   */
  public static void showInter() {
    if (!isInterReady()) {
      return;
    }
    m_InterstitialAd.show();
  }

  public static void destroyInter() {
    // Cleared first, because a destroyed ad sends no further callbacks to clear it.
    m_InterIsLoading = false;

    if (m_InterstitialAd != null) {
      m_InterstitialAd.destroy();
      m_InterstitialAd = null;
    }
  }

  /**
   * Same gate and lazy creation as initInterAd, with a listener that also reports completion and
   * close.
   */
  private static void initRewardAd(String adUnit) {
    if (!m_Inited) {
      return;
    }
    m_RewardedVideoAd = new RewardedVideoAd(m_Context, adUnit);
    m_RewardedVideoAdListener =
        new RewardedVideoAdListener() {
          @Override
          public void onError(Ad ad, AdError adError) {
            // Rewarded video ad failed to load
            m_RewardIsLoading = false;
            Log.e(m_TAG, "Rewarded video ad failed to load: " + adError.getErrorMessage());
            OnAdLoadFailed(AdType.Reward, adError.getErrorMessage());
          }

          @Override
          public void onAdLoaded(Ad ad) {
            // Rewarded video ad is loaded and ready to be displayed
            m_RewardIsLoading = false;
            Log.i(m_TAG, "Rewarded video ad is loaded and ready to be displayed!");

            OnAdLoadSuccess(AdType.Reward);
          }

          @Override
          public void onAdClicked(Ad ad) {
            // Rewarded video ad clicked
            Log.i(m_TAG, "Rewarded video ad clicked!");

            OnAdClick(AdType.Reward);
          }

          @Override
          public void onLoggingImpression(Ad ad) {
            // Rewarded video impression logged
            Log.i(m_TAG, "Rewarded video ad impression logged!");

            OnAdImp(AdType.Reward);
          }

          @Override
          public void onRewardedVideoCompleted() {
            // Rewarded video played to the end; grant the reward
            Log.i(m_TAG, "Rewarded video completed!");
            // The reward event carries no ad type; the receiver links it to the rewarded ad that
            // is currently showing.
            OnAdReward();
          }

          @Override
          public void onRewardedVideoClosed() {
            // The rewarded video ad was closed
            Log.i(m_TAG, "Rewarded video ad closed!");
            // Close is reported separately from the reward, so a video closed early sends
            // OnAdClose without OnAdReward.
            OnAdClose(AdType.Reward);
          }
        };
  }

  /**
   * Same three checks as isInterReady, applied to the rewarded video.
   */
  public static boolean isRewardReady() {
    if (m_RewardedVideoAd == null) {
      return false;
    }
    if (!m_RewardedVideoAd.isAdLoaded()) {
      return false;
    }
    if (m_RewardedVideoAd.isAdInvalidated()) {
      return false;
    }
    return true;
  }

  /**
   * Order matters: create if missing, stop if still missing, skip while a load runs, skip an empty
   * payload, and only then raise the flag.
   */
  public static void loadRewardBid(String adUnit, String payload) {
    if (m_RewardedVideoAd == null) {
      initRewardAd(adUnit);
    }
    if (m_RewardedVideoAd == null) {
      return;
    }
    if (m_RewardIsLoading) {
      return;
    }
    if (Utils.isNullOrEmpty(payload)) {
      return;
    }
    m_RewardIsLoading = true;
    // Load a new rewarded video ad
    m_RewardedVideoAd.loadAd(
        m_RewardedVideoAd
            .buildLoadAdConfig()
            .withAdListener(m_RewardedVideoAdListener)
            .withBid(payload)
            .build());
    Log.i(m_TAG, "load reward bid");
  }

  /**
   * Shows only a loaded, valid ad; otherwise the call is ignored and nothing is reported.
   */
  public static void showReward() {
    if (!isRewardReady()) {
      return;
    }
    m_RewardedVideoAd.show();
  }

  /**
   * Dropping the object makes the next loadRewardBid create a fresh ad with that call's placement
   * ID.
   */
  public static void destroyReward() {
    m_RewardIsLoading = false;

    if (m_RewardedVideoAd != null) {
      m_RewardedVideoAd.destroy();
      m_RewardedVideoAd = null;
    }
  }
}
