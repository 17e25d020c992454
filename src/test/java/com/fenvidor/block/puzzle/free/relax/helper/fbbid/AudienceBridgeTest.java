/*
 * Tests the static bridge between the game and the ad SDK under Robolectric. Each test resets the
 * helper's static fields and installs a listener that records callbacks as strings. The test then
 * drives loads, shows and destroys, idling the main looper so that posted work and SDK callbacks
 * run. A load does nothing until initialize has reported back. assertEvents compares the recorded
 * sequence and then clears it, so each check covers only the events since the previous check.
 */
package com.fenvidor.block.puzzle.free.relax.helper.fbbid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudienceBridgeTest {
    /**
     * The callback log in arrival order; assertEvents compares it and then empties it.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private FrameLayout content;

    /** The game's side: records each event as e.g. "Imp Banner". */
    private final FbAdInterface game = new FbAdInterface() {
        public void OnAdLoadSuccess(String t) { events.add("Loaded " + t); }
        // The message is left out, so a failed load shows up only as "Failed" plus the ad type.
        public void OnAdLoadFailed(String t, String msg) { events.add("Failed " + t); }
        public void OnAdShow(String t) { events.add("Show " + t); }
        public void OnAdImp(String t) { events.add("Imp " + t); }
        public void OnAdClose(String t) { events.add("Close " + t); }
        public void OnAdClick(String t) { events.add("Click " + t); }
        public void OnAdReward() { events.add("Reward"); }
    };

    @Before
    public void setUp() throws Exception {
        // The bridge keeps its state in statics, which outlive one test in Robolectric's sandbox.
        for (Field f : AudienceNetworkInitializeHelper.class.getDeclaredFields()) {
            // Only static non-final fields are reset: booleans to false and all others to null.
            // This works only while each such field is a boolean or a reference, because setting
            // null into another primitive type throws.
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? false : null);
            }
        }
        // setup() takes the activity through resume, so its content view exists for the banner to
        // attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        // Set after the reset, so the callbacks go to this test's log.
        AudienceNetworkInitializeHelper.UnitySetFbAdInterface(game);
    }

    /**
     * The idle lets the work posted by initialize run; the tests expect the bridge to be ready
     * after this.
     */
    private void init() {
        AudienceNetworkInitializeHelper.initialize(activity);
        idle();
    }

    private void idle() {
        // Runs the tasks queued on the main looper that are due now. Helper work and SDK callbacks
        // only run here, which is why loads are followed by idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertEvents(String... expected) {
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    @Test
    public void initializeMarksTheBridgeReadyOnceAndGivesAToken() {
        // A load before initialize gives no callback, not even a failure.
        AudienceNetworkInitializeHelper.loadInterBid("inter", "bid");
        idle();
        assertEvents(); // not ready before the SDK reports back
        init();
        // A second initialize must not start the SDK again; the loop below checks this by counting
        // the init log messages.
        AudienceNetworkInitializeHelper.initialize(activity);
        idle();
        AudienceNetworkInitializeHelper.loadInterBid("inter", "bid");
        idle();
        assertEvents("Loaded Interstitial");
        int inits = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[FBAd_android]:")) {
            inits += item.msg.equals("fb ad init") ? 1 : 0;
        }
        assertEquals(1, inits);
        // Only checks that a non-empty token comes back; its content is up to the SDK.
        String token = AudienceNetworkInitializeHelper.getToken(activity);
        assertNotNull(token);
        assertFalse(token.isEmpty());
    }

    @Test
    public void bannerLoadsAtTheBottomAndShowsHidesAndDestroys() {
        init();
        // Once ready, a banner load adds exactly one view to the activity's content, anchored at
        // the bottom, and reports the load and the impression together.
        AudienceNetworkInitializeHelper.loadBannerBid("banner", "bid");
        idle();
        assertEquals(1, content.getChildCount());
        AdView banner = (AdView) content.getChildAt(0);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEvents("Loaded Banner", "Imp Banner");
        // A click on the view comes back through the bridge as a click event.
        banner.performClick();
        assertEvents("Click Banner");
        assertTrue(AudienceNetworkInitializeHelper.isBannerReady());

        // Show and hide are called in the same turn and the banner ends up invisible, so the
        // posted steps run in call order.
        AudienceNetworkInitializeHelper.showBanner();
        AudienceNetworkInitializeHelper.hideBanner();
        idle();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        AudienceNetworkInitializeHelper.showBanner();
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Destroy removes the view from the content and clears the ready flag.
        AudienceNetworkInitializeHelper.destroyBanner();
        idle();
        assertEquals(0, content.getChildCount());
        assertFalse(AudienceNetworkInitializeHelper.isBannerReady());

        // A reload cut short by destroyBanner does not block the next load.
        AudienceNetworkInitializeHelper.loadBannerBid("banner", "bid");
        idle();
        // bid2 is loaded without idling, so destroyBanner runs before that load finishes. Only bid
        // and bid3 produce events, and bid3's banner is the one left in the content.
        AudienceNetworkInitializeHelper.loadBannerBid("banner", "bid2");
        AudienceNetworkInitializeHelper.destroyBanner();
        AudienceNetworkInitializeHelper.loadBannerBid("banner", "bid3");
        idle();
        assertEquals(1, content.getChildCount());
        assertEvents("Loaded Banner", "Imp Banner", "Loaded Banner", "Imp Banner");
    }

    @Test
    public void interstitialLoadsShowsAndIsDestroyed() {
        init();
        AudienceNetworkInitializeHelper.loadInterBid("inter", "bid");
        // The load completes only when the looper idles, so the ready flag is still false right
        // after the call.
        assertFalse(AudienceNetworkInitializeHelper.isInterReady());
        idle();
        assertTrue(AudienceNetworkInitializeHelper.isInterReady());
        // The whole show, impression and close sequence is reported within one idle.
        AudienceNetworkInitializeHelper.showInter();
        idle();
        assertEvents("Loaded Interstitial", "Show Interstitial", "Imp Interstitial", "Close Interstitial");

        AudienceNetworkInitializeHelper.loadInterBid("inter", "bid2");
        idle();
        // destroyInter after a finished load clears readiness. The following showInter reports
        // nothing, so only bid2's load event remains.
        AudienceNetworkInitializeHelper.destroyInter();
        assertFalse(AudienceNetworkInitializeHelper.isInterReady());
        AudienceNetworkInitializeHelper.showInter();
        idle();
        assertEvents("Loaded Interstitial");
    }

    @Test
    public void rewardedRewardsOnCompletionAndCloses() {
        init();
        AudienceNetworkInitializeHelper.loadRewardBid("reward", "bid");
        idle();
        assertTrue(AudienceNetworkInitializeHelper.isRewardReady());
        // A rewarded show reports the impression, then the reward, then the close. Readiness ends
        // with the show, so a new load is needed before the next one.
        AudienceNetworkInitializeHelper.showReward();
        idle();
        assertEvents("Loaded Reward", "Imp Reward", "Reward", "Close Reward");
        assertFalse(AudienceNetworkInitializeHelper.isRewardReady());

        AudienceNetworkInitializeHelper.loadRewardBid("reward", "bid2");
        idle();
        AudienceNetworkInitializeHelper.destroyReward();
        assertFalse(AudienceNetworkInitializeHelper.isRewardReady());
    }

    @Test
    public void loadsBeforeInitWithoutPayloadOrWhileLoadingDoNothing() {
        AudienceNetworkInitializeHelper.initialize(activity); // the SDK has not reported back yet
        AudienceNetworkInitializeHelper.loadBannerBid("banner", "bid");
        AudienceNetworkInitializeHelper.loadRewardBid("reward", "bid");
        assertEquals(0, content.getChildCount());
        idle();
        // An empty or null bid payload is ignored even when the bridge is ready, and no failure
        // callback fires.
        AudienceNetworkInitializeHelper.loadBannerBid("banner", "");
        AudienceNetworkInitializeHelper.loadInterBid("inter", null);
        AudienceNetworkInitializeHelper.loadRewardBid("reward", "");
        idle();
        assertEquals(0, content.getChildCount());
        assertEvents();

        AudienceNetworkInitializeHelper.loadInterBid("inter", "bid");
        // A second load while the first is still pending is ignored. The result is one
        // interstitial load event, one banner view and one banner event pair.
        AudienceNetworkInitializeHelper.loadInterBid("inter", "bid2");
        AudienceNetworkInitializeHelper.loadBannerBid("banner", "bid");
        AudienceNetworkInitializeHelper.loadBannerBid("banner", "bid2");
        idle();
        assertEquals(1, content.getChildCount());
        assertEvents("Loaded Interstitial", "Loaded Banner", "Imp Banner");
    }
}
