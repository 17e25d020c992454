/*
 * Runs the game's start-up in one Robolectric test and prints each result instead of asserting
 * anything. Control goes in order: the launcher activity starts, then notification settings,
 * config and scheduling, then one alarm is fired and the posted notifications and logged events
 * are read back. After that come the native-ad bridge, the Audience Network bridge, sharing, and
 * the advertising id. The main looper only runs posted work when idle() is called, so each step
 * whose result arrives through a callback is followed by idle() before its output is read. The two
 * nested classes receive the bridges' callbacks and turn each one into a printed line.
 */
package examples.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.applovin.sdk.AppLovinSdk;
import com.fenvidor.block.puzzle.free.relax.helper.fbbid.AudienceNetworkInitializeHelper;
import com.fenvidor.block.puzzle.free.relax.helper.fbbid.FbAdInterface;
import com.pridatra.gaid.helper.GAIDReader;
import com.pridatra.notification.UnityNotification;
import com.pridatra.unity.tools.share.ShareUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zenbevio.max.ads.MaxNativeAdActivity;
import com.zenbevio.max.ads.UnityMaxNativeAdCallback;
import com.zenbevio.max.ads.UnityMaxNativeAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Does what the Unity game does at start-up, with Robolectric as the Android host, and prints what
 * comes back. Run: mvn -B -q -Pexamples test -Dtest=GameStartExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartExample {
    /**
     * Two daily alarms, id 1 at 9:00 and id 2 at 20:30, each naming its send_event. Messages 11
     * and 21 point back to alarms 1 and 2 through "notification", and full-screen entry 12 also
     * belongs to alarm 1.
     */
    private static final String CONFIG = "{\"notifications\":["
            + "{\"id\":1,\"hour\":9,\"minute\":0,\"send_event\":\"Morning_Push\"},"
            + "{\"id\":2,\"hour\":20,\"minute\":30,\"send_event\":\"Evening_Push\"}],"
            + "\"messages\":[{\"id\":11,\"notification\":1,\"title\":\"Good morning\",\"content\":\"A new puzzle is waiting\"},"
            + "{\"id\":21,\"notification\":2,\"title\":\"Evening break\",\"content\":\"Relax with one more level\"}],"
            + "\"fullscreen\":[{\"id\":12,\"notification\":1,\"content\":\"Your daily puzzle is ready\"}]}";

    @Test
    public void gameStartUp() throws Exception {
        // 1. Android starts the game's launcher activity, the Unity player.
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent names the manifest's launcher activity, so the player starts the same
        // way the system would start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume. The print below calls
        // getClass() on UnityPlayer.currentActivity, so it throws if that field is still null at
        // this point.
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup().get();
        print("Unity player started: UnityPlayer.currentActivity = " + UnityPlayer.currentActivity.getClass().getSimpleName());

        // 2. Notifications: settings, config of two alarms, scheduling, one alarm firing.
        UnityNotification notification = UnityNotification.getInstance();
        notification.initNotification(game, "20261216", 0, true, "English");
        // The config has to be set before startNotification, so that scheduling has alarms to arm.
        notification.setNotificationConfig(game, CONFIG);
        notification.startNotification(game);
        // The shadow records alarms instead of waiting for real time, so the armed alarms can be
        // listed and fired at once.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            print("Alarm armed for " + new java.util.Date(alarm.getTriggerAtMs()));
        }
        // get(0) throws if startNotification armed nothing. Firing delivers that alarm's
        // PendingIntent right away.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // Lets the delivered broadcast and whatever it posted run before the notification manager
        // is read.
        idle();
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow keeps every notification posted so far, and the title and text are read from
        // the standard extras keys.
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            print("Notification posted: " + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        printEvents();

        // 3. Mediation SDK (the game's part), then one full-screen native ad.
        AppLovinSdk.getInstance(game).initialize();
        // The callback goes in before any create or load call, so that load results have somewhere
        // to go.
        UnityMaxNativeAds.Initialize(new PrintingNativeAdCallback());
        print("Native ads initialized: " + UnityMaxNativeAds.IsInitialized());
        UnityMaxNativeAds.CreateNativeAd("native-unit-1");
        UnityMaxNativeAds.LoadNativeAd("native-unit-1");
        // The load result is delivered on the main looper, so without this idle the ready check
        // below runs too early.
        idle();
        print("Native ad ready: " + UnityMaxNativeAds.IsNativeAdReady("native-unit-1"));
        UnityMaxNativeAds.ShowNativeAd("native-unit-1");
        // Robolectric records started activities instead of launching them. The ad page is taken
        // from that record and driven by hand here; the value is null if ShowNativeAd started
        // nothing.
        Intent page = shadowOf(game).getNextStartedActivity();
        Robolectric.buildActivity(MaxNativeAdActivity.class, page).setup();
        idle();

        // 4. Audience Network bidding bridge: init, then an interstitial loaded and shown.
        AudienceNetworkInitializeHelper.UnitySetFbAdInterface(new PrintingFbAdInterface());
        AudienceNetworkInitializeHelper.initialize(game);
        idle();
        print("Audience Network bidder token: " + AudienceNetworkInitializeHelper.getToken(game));
        AudienceNetworkInitializeHelper.loadInterBid("inter-unit-1", "{\"bid\":\"payload\"}");
        idle();
        print("Interstitial ready: " + AudienceNetworkInitializeHelper.isInterReady());
        AudienceNetworkInitializeHelper.showInter();
        idle();

        // 5. Sharing a text through the chooser, and the advertising id.
        boolean shared = ShareUtils.shareToApp(game, "", "I solved today's puzzle!");
        // The chooser intent is only recorded, and getAction() throws if nothing was started.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        print("Shared text: " + shared + ", started " + chooser.getAction());
        // The advertising-id callback may come from another thread, so the latch holds the test
        // until it runs.
        CountDownLatch read = new CountDownLatch(1);
        GAIDReader.getGAID(game, (gaid, limited) -> {
            print("Advertising id: " + gaid + ", limit ad tracking: " + limited);
            read.countDown();
        });
        // await returns false after 10 seconds without failing the test, so a callback that never
        // comes just leaves its line unprinted.
        read.await(10, TimeUnit.SECONDS);
    }

    private static void idle() {
        // Runs every main-looper task that is due now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printEvents() {
        // Only lines logged under the tag "FirebaseAnalytics" are captured, so events logged under
        // any other tag do not show.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            print("Analytics event: " + item.msg);
        }
    }

    private static void print(String line) {
        System.out.println("[game] " + line);
    }

    /**
     * Prints each bridge event together with the ad-type string it carries.
     */
    private static class PrintingFbAdInterface implements FbAdInterface {
        public void OnAdLoadSuccess(String adType) { print("Audience Network OnAdLoadSuccess " + adType); }
        public void OnAdLoadFailed(String adType, String msg) { print("Audience Network OnAdLoadFailed " + adType + " " + msg); }
        public void OnAdShow(String adType) { print("Audience Network OnAdShow " + adType); }
        public void OnAdImp(String adType) { print("Audience Network OnAdImp " + adType); }
        public void OnAdClose(String adType) { print("Audience Network OnAdClose " + adType); }
        public void OnAdClick(String adType) { print("Audience Network OnAdClick " + adType); }
        public void OnAdReward() { print("Audience Network OnAdReward"); }
    }

    private static class PrintingNativeAdCallback implements UnityMaxNativeAdCallback {
        public void onAdLoaded(String id) { print("native onAdLoaded " + id); }
        public void onAdLoadFailed(String id, int code, String message) { print("native onAdLoadFailed " + id + " " + code + " " + message); }
        public void onAdDisplayed(String id) { print("native onAdDisplayed " + id); }
        public void onAdDisplayFailed(String id, int code, String message) { print("native onAdDisplayFailed " + id + " " + code + " " + message); }
        public void onAdClicked(String id) { print("native onAdClicked " + id); }
        public void onAdHidden(String id) { print("native onAdHidden " + id); }
        /**
         * Revenue arrives as an integer count of micros in the given currency, so 1500 micros
         * would be 0.0015 units.
         */
        public void onAdRevenuePaid(String id, String network, int precision, long micros, String currency) {
            print("native onAdRevenuePaid " + id + " " + network + " precision " + precision + " " + micros + " micros " + currency);
        }
    }
}
