/*
 * Tests the full-screen push popup and the notification listener under Robolectric. Each test
 * starts OverlayWindowActivity with an hour and a message choice in the intent. It then checks the
 * text shown, the counters the activity saves as Gson JSON in the helper's shared preferences, and
 * the analytics events read back from the log. The period follows the hour, NOTI_MSG 0, 1 and 2
 * log arg 4, 5 and 6, and a gift entry appears only at level 3 with enough unanswered pushes. A
 * final test checks that only removals of the app's own notifications are counted and toasted.
 */
package com.fenvidor.block.puzzle.free.relax.helper.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvidor.block.puzzle.free.relax.helper.R;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FullPushPopupTest {
    private Context ctx;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        prefs = ctx.getSharedPreferences("fenvidor_helper", Context.MODE_PRIVATE);
    }

    /**
     * The hour comes from the intent, so the logged period does not depend on the clock.
     */
    private Intent intent(int hour) {
        return new Intent(ctx, OverlayWindowActivity.class).putExtra(OverlayWindowActivity.NOTI_HOUR, hour);
    }

    /**
     * setup() runs create through resume, so the popup has shown and logged its event when this
     * returns.
     */
    private ActivityController<OverlayWindowActivity> start(Intent intent) {
        return Robolectric.buildActivity(OverlayWindowActivity.class, intent).setup();
    }

    private FullNotiData stored() {
        return new Gson().fromJson(prefs.getString("full_noti_data", ""), FullNotiData.class);
    }

    private void store(int push, int click, int rewardId, int level) {
        // Writes the counters as hand-built JSON, with the level kept as a string under its own
        // key.
        prefs.edit().putString("full_noti_data", "{\"pushCount\":" + push + ",\"clickCount\":" + click
                + ",\"rewardId\":" + rewardId + "}").putString("play_level", "" + level).commit();
    }

    /** The last analytics event, e.g. "full_push_show arg=4 period=2", as "full_push_show 4 2". */
    private String lastEvent() {
        // When nothing was logged the result is two spaces, which matches no expected event.
        String msg = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            msg = item.msg;
        }
        // Each pattern matches the whole line and keeps only the digits. If a field is missing,
        // the message comes back unchanged and the comparison fails.
        String arg = msg.replaceAll(".* arg=(\\d+).*", "$1");
        String period = msg.replaceAll(".* period=(\\d+).*", "$1");
        return msg.split(" ")[0] + " " + arg + " " + period;
    }

    private String text(OverlayWindowActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void popupShowsCountsLogsAndAnswersCloseAndTap() {
        // Message 0 at hour 13 shows entry 0 with period 2 and arg 4, and this first show sets
        // pushCount to 1.
        OverlayWindowActivity a = start(intent(13).putExtra(OverlayWindowActivity.NOTI_MSG, 0)).get();
        assertEquals(ctx.getString(R.string.push_full_1), text(a, R.id.tv_over_content));
        assertEquals(ctx.getString(R.string.btn_play_now), text(a, R.id.go_text));
        assertEquals(1, stored().pushCount);
        assertEquals("full_push_show 4 2", lastEvent());

        // Closing logs the same arg and period and finishes without resetting the counter, so the
        // next show makes pushCount 2.
        a.findViewById(R.id.iv_over_close).performClick();
        assertEquals("full_push_close 4 2", lastEvent());
        assertTrue(a.isFinishing());

        OverlayWindowActivity b = start(intent(8).putExtra(OverlayWindowActivity.NOTI_MSG, 2)).get();
        assertEquals(2, stored().pushCount);
        // Tapping the card logs the click and resets pushCount to 0. It also starts the game
        // activity with arg and period as extras: message 2 at hour 8 gives 6 and 1.
        b.findViewById(R.id.car_bg_content).performClick();
        assertEquals("full_push_click 6 1", lastEvent());
        assertEquals(0, stored().pushCount);
        Intent game = shadowOf(b).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(6, game.getIntExtra("arg", -1));
        assertEquals(1, game.getIntExtra("period", -1));
        assertTrue(b.isFinishing());
    }

    @Test
    public void periodFollowsTheHour() {
        // Pairs of hour and expected period: 5 to 11 give 1, 12 to 17 give 2, and 18 through 4
        // give 3. Message 1 always logs arg 5.
        int[][] hourToPeriod = {{0, 3}, {4, 3}, {5, 1}, {11, 1}, {12, 2}, {17, 2}, {18, 3}, {23, 3}};
        for (int[] c : hourToPeriod) {
            // Each pass starts a new activity, and lastEvent reads only the newest log entry.
            start(intent(c[0]).putExtra(OverlayWindowActivity.NOTI_MSG, 1));
            assertEquals("hour " + c[0], "full_push_show 5 " + c[1], lastEvent());
        }
    }

    @Test
    public void giftShowsEntry12AndRotatesTheReward() {
        // Two pushes, no clicks, rewardId 1 and level 3: this third unanswered push picks the
        // gift.
        store(2, 0, 1, 3);
        OverlayWindowActivity a = start(intent(9)).get();
        // The gift is entry 12 of the helper's message list, with id 13. Its title becomes the
        // button text and its content the body, and it logs arg 1.
        MsgInfo gift = NotificationHelper.getInstance(ctx).newMsgInfos.get(12);
        assertEquals(13, gift.id);
        assertEquals(gift.title, text(a, R.id.go_text));
        assertEquals(gift.content, text(a, R.id.tv_over_content));
        assertEquals("full_push_show 1 1", lastEvent());
        // Each gift show moves rewardId from 1 to 2 to 3 and then back to 1.
        assertEquals(2, stored().rewardId);
        start(intent(9));
        assertEquals(3, stored().rewardId);
        start(intent(9));
        assertEquals(1, stored().rewardId);
    }

    @Test
    public void noGiftBelowLevel3OrWithTwoUnansweredPushes() {
        // Level 2 blocks the gift even with six unanswered pushes, and rewardId stays 2.
        store(5, 0, 2, 2);
        OverlayWindowActivity a = start(intent(9)).get();
        assertEquals(ctx.getString(R.string.push_full_1), text(a, R.id.tv_over_content));
        assertEquals(2, stored().rewardId);

        store(4, 2, 2, 3); // 5 pushes and 2 clicks after this push: 3 unanswered, a gift
        start(intent(9));
        assertEquals(3, stored().rewardId);
        store(3, 2, 2, 3); // 4 pushes and 2 clicks: 2 unanswered, no gift
        a = start(intent(9)).get();
        assertEquals(ctx.getString(R.string.push_full_1), text(a, R.id.tv_over_content));
        assertEquals(2, stored().rewardId);
    }

    @Test
    public void returnSurpriseUsesItsLayoutAndShowsAgainOnNewIntent() {
        // noti_id 10100 selects the return-surprise popup, with its own layout, strings and icon.
        // It logs arg 10, and hour 20 gives period 3.
        Intent surprise = intent(20).putExtra("noti_id", 10100);
        ActivityController<OverlayWindowActivity> c = start(surprise);
        OverlayWindowActivity a = c.get();
        TextView title = a.findViewById(R.id.tv_over_title);
        assertEquals(View.VISIBLE, title.getVisibility()); // gone in layout_overlay_window
        assertEquals(ctx.getString(R.string.return_surprise), title.getText().toString());
        assertEquals(ctx.getString(R.string.return_surprise_1), text(a, R.id.tv_over_content));
        assertEquals(ctx.getString(R.string.claim_now), text(a, R.id.go_text));
        ImageView icon = a.findViewById(R.id.iv_reward_icon);
        assertEquals(R.mipmap.img_notice, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("full_push_show 10 3", lastEvent());

        // Clearing the log makes lastEvent read only the event from the new intent.
        ShadowLog.clear();
        c.newIntent(intent(20).putExtra("noti_id", 10100));
        assertEquals("full_push_show 10 3", lastEvent());
        // The redelivered intent counts as a second push.
        assertEquals(2, stored().pushCount);
    }

    @Test
    public void removalOfOwnNotificationCountsADismissal() {
        // A removal from another package leaves dismiss_count unset and shows no toast.
        CustomNotificationListenerService service = Robolectric.setupService(CustomNotificationListenerService.class);
        service.onNotificationRemoved(sbn("com.other.app"));
        assertNull(prefs.getString("dismiss_count", null));
        assertFalse(ShadowToast.shownToastCount() > 0);

        // Each removal of the app's own notification raises dismiss_count, which is stored as a
        // string, and shows one toast.
        service.onNotificationRemoved(sbn(ctx.getPackageName()));
        service.onNotificationRemoved(sbn(ctx.getPackageName()));
        assertEquals("2", prefs.getString("dismiss_count", null));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /**
     * Only the package differs between the notifications these tests remove.
     */
    private StatusBarNotification sbn(String pkg) {
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, new Notification(),
                Process.myUserHandle(), null, 0L);
    }
}
