/*
 * Exercises the native-ad bridge end to end under Robolectric, with a real UnityPlayerActivity as
 * the game and every callback appended as a short string to events. Assertions compare that
 * ordered list. Loading completes only when the main looper runs, so tests idle it before checking
 * readiness. Showing starts MaxNativeAdActivity from the game; Robolectric only records that
 * intent, so show() builds the page from it by hand. Several tests reassign
 * UnityPlayer.currentActivity to reach the no-activity paths and then restore it.
 */
package com.zenbevio.max.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityMaxNativeAdsTest {
    /**
     * Each entry is the callback name followed by its arguments joined by spaces, so an empty id
     * gives a double space, as in "loadFailed  -1001".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Failure entries leave out the message, so assertions pin only the id and the numeric code.
     */
    private final UnityMaxNativeAdCallback callback = new UnityMaxNativeAdCallback() {
        public void onAdLoaded(String id) { events.add("loaded " + id); }
        public void onAdLoadFailed(String id, int code, String m) { events.add("loadFailed " + id + " " + code); }
        public void onAdDisplayed(String id) { events.add("displayed " + id); }
        public void onAdDisplayFailed(String id, int code, String m) { events.add("displayFailed " + id + " " + code); }
        public void onAdClicked(String id) { events.add("clicked " + id); }
        public void onAdHidden(String id) { events.add("hidden " + id); }
        public void onAdRevenuePaid(String id, String network, int precision, long micros, String currency) {
            events.add("revenue " + id + " " + network + " " + precision + " " + micros + " " + currency);
        }
    };
    private Activity game;

    @Before
    public void startGame() {
        // The tests rely on this start-up making the game UnityPlayer.currentActivity, which the
        // no-activity cases clear and then restore.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** The game's start-up: it initializes the SDK, then this module. */
    private void initialize() {
        // The SDK must be initialized with the game first; the first test shows that Initialize
        // otherwise leaves the module uninitialized.
        AppLovinSdk.getInstance(game).initialize();
        UnityMaxNativeAds.Initialize(callback);
        // Clears any ads still registered from an earlier test, so each test starts with none.
        UnityMaxNativeAds.DestroyAll();
    }

    private void createAndLoad(String id) {
        UnityMaxNativeAds.CreateNativeAd(id);
        UnityMaxNativeAds.LoadNativeAd(id);
        // Load results arrive through the main looper; without idling, IsNativeAdReady stays false
        // and no loaded event is recorded.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<MaxNativeAdActivity> show(String id) {
        UnityMaxNativeAds.ShowNativeAd(id);
        // The page is built from the captured intent because Robolectric does not launch the
        // activity that ShowNativeAd starts.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(MaxNativeAdActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MaxNativeAdActivity> page = Robolectric.buildActivity(MaxNativeAdActivity.class, intent).setup();
        // Lets posted work such as the displayed callback run before the caller inspects events.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void initializeSucceedsOnlyAfterTheGameInitializedTheSdkWithAnActivity() {
        // Neither the SDK nor the module has been initialized yet, so this attempt must fail.
        UnityMaxNativeAds.Initialize(callback);
        assertFalse(UnityMaxNativeAds.IsInitialized());

        AppLovinSdk.getInstance(game).initialize();
        // With the SDK ready but no current activity, Initialize must still fail.
        UnityPlayer.currentActivity = null;
        UnityMaxNativeAds.Initialize(callback);
        assertFalse(UnityMaxNativeAds.IsInitialized());

        UnityPlayer.currentActivity = game;
        UnityMaxNativeAds.Initialize(callback);
        assertTrue(UnityMaxNativeAds.IsInitialized());
    }

    @Test
    public void createAndLoadFillTheAdViewAndReportLoadAndRevenue() {
        initialize();
        UnityMaxNativeAds.CreateNativeAd("u1");
        UnityMaxNativeAds.LoadNativeAd("u1");
        // The load is pending until the main looper runs, so the ad is not ready yet.
        assertFalse(UnityMaxNativeAds.IsNativeAdReady("u1"));

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityMaxNativeAds.IsNativeAdReady("u1"));
        // A successful load reports loaded first, then revenue with network, precision, micros and
        // currency in that order.
        assertEquals(List.of("loaded u1", "revenue u1 AppLovin 1 2500 USD"), events);
        // Takes the rendered view out of the controller so the layout the module filled can be
        // inspected.
        MaxNativeAdView view = UnityMaxNativeAds.getNativeAdController("u1").detachAndGetLoadedNativeAdView();
        TextView title = view.findViewById(R.id.title_text_view);
        assertEquals("Stand-in native ad", title.getText().toString());
        // The expected title size is 30sp converted to pixels with the game's display metrics,
        // compared within 0.01.
        float sp30 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, game.getResources().getDisplayMetrics());
        assertEquals(sp30, title.getTextSize(), 0.01f);
        // The media container must hold exactly one child after loading.
        assertEquals(1, ((FrameLayout) view.findViewById(R.id.media_view_container)).getChildCount());
    }

    @Test
    public void loadAndShowReportTheirFailureCodes() {
        // Each following call trips one guard in turn. Loading before initialization gives -1000,
        // an empty id gives -1001, no current activity gives -1002, and an id never created gives
        // -1003. Showing a created but unloaded ad gives -1004 and starts no activity.
        UnityMaxNativeAds.Initialize(callback);
        UnityMaxNativeAds.LoadNativeAd("u1");
        initialize();
        UnityMaxNativeAds.LoadNativeAd("");
        UnityPlayer.currentActivity = null;
        UnityMaxNativeAds.LoadNativeAd("u1");
        UnityPlayer.currentActivity = game;
        UnityMaxNativeAds.LoadNativeAd("u1");
        UnityMaxNativeAds.CreateNativeAd("u1");
        UnityMaxNativeAds.ShowNativeAd("u1");
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(List.of("loadFailed u1 -1000", "loadFailed  -1001", "loadFailed u1 -1002",
                "loadFailed u1 -1003", "displayFailed u1 -1004"), events);

        // A page opened for an ad that is not ready reports -1004 and closes.
        Intent intent = new Intent(game, MaxNativeAdActivity.class).putExtra("extra_ad_unit_id", "u1");
        // The page reads the ad id from the extra_ad_unit_id extra. Index 5 is the first event
        // after the five asserted above.
        MaxNativeAdActivity page = Robolectric.buildActivity(MaxNativeAdActivity.class, intent).setup().get();
        assertEquals("displayFailed u1 -1004", events.get(5));
        assertTrue(page.isFinishing());
    }

    @Test
    public void showPutsTheAdOnItsPageAndClosingHidesAndDestroysIt() {
        initialize();
        createAndLoad("u1");
        // Drops the load and revenue events, so the list holds only what showing and closing add.
        events.clear();
        ActivityController<MaxNativeAdActivity> page = show("u1");
        FrameLayout container = page.get().findViewById(R.id.fl_native_ad_container);
        // The page hosts the ad view as the first child of its container.
        MaxNativeAdView adView = (MaxNativeAdView) container.getChildAt(0);
        assertEquals(List.of("displayed u1"), events);
        ConstraintLayout.LayoutParams media =
                (ConstraintLayout.LayoutParams) adView.findViewById(R.id.media_view_container).getLayoutParams();
        // On the page the media view gets a concrete height rather than an aspect-ratio
        // constraint.
        assertNull(media.dimensionRatio);
        assertTrue(media.height > 0);

        View root = page.get().findViewById(R.id.max_native_root);
        View close = page.get().findViewById(R.id.btn_close);
        int closeTop = ((FrameLayout.LayoutParams) close.getLayoutParams()).topMargin;
        int adBottom = ((FrameLayout.LayoutParams) container.getLayoutParams()).bottomMargin;
        // Simulates system bars of 50px at the top and 30px at the bottom. The page must add them
        // to its margins, so a close-button top margin of m becomes m + 50 and an ad bottom margin
        // of b becomes b + 30.
        ViewCompat.dispatchApplyWindowInsets(root, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 50, 0, 30)).build());
        assertEquals(closeTop + 50, ((FrameLayout.LayoutParams) close.getLayoutParams()).topMargin);
        assertEquals(adBottom + 30, ((FrameLayout.LayoutParams) container.getLayoutParams()).bottomMargin);

        // Closing finishes the page, and hidden appears by the time the page is destroyed. The ad
        // is then gone, so a later show fails with -1003, as for an ad never created.
        close.performClick();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        assertEquals(List.of("displayed u1", "hidden u1"), events);
        assertFalse(UnityMaxNativeAds.IsNativeAdReady("u1"));
        UnityMaxNativeAds.ShowNativeAd("u1");
        assertEquals("displayFailed u1 -1003", events.get(2));
    }

    @Test
    public void twoPagesOfOneAdReportHiddenOnce() {
        initialize();
        createAndLoad("u1");
        ActivityController<MaxNativeAdActivity> first = show("u1");
        ActivityController<MaxNativeAdActivity> second = show("u1");
        // Both pages show the same ad, and closing each must still report hidden only once.
        second.get().onBackPressed();
        second.pause().stop().destroy();
        first.get().onBackPressed();
        first.pause().stop().destroy();
        assertEquals(1, events.stream().filter("hidden u1"::equals).count());
    }

    @Test
    public void destroyReleasesAdsSoTheyMustBeCreatedAgain() {
        initialize();
        createAndLoad("a");
        createAndLoad("b");
        // Destroying one id leaves the other ids loaded.
        UnityMaxNativeAds.DestroyNativeAd("a");
        assertFalse(UnityMaxNativeAds.IsNativeAdReady("a"));
        assertTrue(UnityMaxNativeAds.IsNativeAdReady("b"));
        UnityMaxNativeAds.DestroyAll();
        assertFalse(UnityMaxNativeAds.IsNativeAdReady("b"));
        events.clear();
        // After DestroyAll the id counts as never created, so loading it fails with -1003.
        UnityMaxNativeAds.LoadNativeAd("b");
        assertEquals(List.of("loadFailed b -1003"), events);

        // Creating again discards a loaded ad; destroying drops a load still under way.
        createAndLoad("c");
        // Creating a loaded id again replaces it with a fresh, unloaded ad.
        UnityMaxNativeAds.CreateNativeAd("c");
        assertFalse(UnityMaxNativeAds.IsNativeAdReady("c"));
        UnityMaxNativeAds.LoadNativeAd("c");
        // Destroying before the looper delivers the result means the second load of c adds no
        // events. Only the first createAndLoad's loaded and revenue entries appear.
        UnityMaxNativeAds.DestroyNativeAd("c");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("loadFailed b -1003", "loaded c", "revenue c AppLovin 1 2500 USD"), events);
    }

    @Test
    public void mediationDebuggerOpensOnlyWhenInitializedWithAnActivity() {
        UnityMaxNativeAds.Initialize(callback);
        // The SDK is not initialized, so no debugger toast appears.
        UnityMaxNativeAds.ShowMediationDebugger();
        assertNull(ShadowToast.getLatestToast());

        initialize();
        UnityPlayer.currentActivity = null;
        // The module is initialized but has no current activity, so the debugger still does not
        // open.
        UnityMaxNativeAds.ShowMediationDebugger();
        assertNull(ShadowToast.getLatestToast());

        UnityPlayer.currentActivity = game;
        UnityMaxNativeAds.ShowMediationDebugger();
        // Opening is observed through a toast whose text begins with "Mediation debugger".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Mediation debugger"));
    }
}
