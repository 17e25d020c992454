/*
 * Checks that initNotification writes its settings to the "sdk_notification" preferences and logs
 * the module-init event. It also checks that the permission helpers follow the permission and
 * overlay state set through Robolectric shadows, and that each settings opener starts its system
 * screen and then GuideActivity half a second later. Stored values are read back directly by their
 * preference keys.
 */
package com.pridatra.notification;

import static com.pridatra.notification.NotifTestSupport.ctx;
import static com.pridatra.notification.NotifTestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.pridatra.notification.enums.AllLanguage;
import com.pridatra.notification.guide.GuideActivity;
import com.pridatra.notification.utils.Utils;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** Settings and permissions (jobs 1 and 10). */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {
    private final UnityNotification notification = UnityNotification.getInstance();

    private static SharedPreferences prefs() {
        return ctx().getSharedPreferences("sdk_notification", Context.MODE_PRIVATE);
    }

    @Test
    public void initStoresTheSettingsAndLogsTheInitEvent() {
        // The arguments are the install time, the skip time (3), the enable flag and the language
        // name, each checked under its own key below.
        notification.initNotification(ctx(), "2026-12-01", 3, true, "Spanish");
        assertEquals("2026-12-01", prefs().getString("sdk_app_install_time", null));
        assertEquals(3, prefs().getInt("sdk_notification_skip_time", 0));
        assertTrue(prefs().getBoolean("sdk_notification_enable", false));
        assertEquals(AllLanguage.Spanish, Utils.getLanguage(ctx()));
        // The init event carries the module version and yes/no flags for enable and notification
        // permission.
        assertTrue(logged(FirebaseEvent.EVENT_NOTIFICATION_MODULE_INIT, "sdk_version=1.0.0.0", "enable=yes", "permission=yes"));

        notification.updateEnable(ctx(), false);
        notification.updateLanguage(ctx(), "Portuguese");
        assertFalse(prefs().getBoolean("sdk_notification_enable", true));
        assertEquals(AllLanguage.Portuguese, Utils.getLanguage(ctx()));
    }

    @Test
    public void permissionChecksFollowTheSystem() {
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        String permission = Manifest.permission.POST_NOTIFICATIONS;
        shadowOf(ctx()).denyPermissions(permission);
        assertFalse(UnityNotification.checkHasNotificationPermission(ctx()));
        // A denied permission counts as permanently denied while no rationale is to be shown; once
        // the rationale flag is set it no longer does.
        assertTrue(UnityNotification.isPermissionPermanentlyDenied(activity, permission));
        shadowOf(ctx().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        assertTrue(UnityNotification.shouldShowRequestPermissionRationale(activity));
        assertFalse(UnityNotification.isPermissionPermanentlyDenied(activity, permission));
        shadowOf(ctx()).grantPermissions(permission);
        assertTrue(UnityNotification.checkHasNotificationPermission(ctx()));

        // Overlay permission follows ShadowSettings.canDrawOverlays; updateHasPopup writes its
        // flag to sdk_notification_popup.
        assertFalse(UnityNotification.hasOverlayPermission(ctx()));
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(UnityNotification.hasOverlayPermission(ctx()));
        UnityNotification.updateHasPopup(ctx(), true);
        assertTrue(prefs().getBoolean("sdk_notification_popup", false));
    }

    private static void assertSettingsThenGuide(String action, int guideType) {
        // The settings intent must be the only activity started at first; the guide follows only
        // after the main looper advances 500 ms, and it carries guide_type 1 for notification
        // settings and 2 for overlay settings.
        assertEquals(action, shadowOf(ctx()).getNextStartedActivity().getAction());
        assertNull(shadowOf(ctx()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent guide = shadowOf(ctx()).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(guideType, guide.getIntExtra("guide_type", 0));
    }

    @Test
    public void settingsScreensOpenWithTheGuideHalfASecondLater() {
        // The game calls these with its activity: the settings intents carry no NEW_TASK flag.
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityNotification.openSettings(game, true);
        assertSettingsThenGuide(Settings.ACTION_APP_NOTIFICATION_SETTINGS, 1);
        UnityNotification.openOverlayPermissionSettings(game, true);
        assertSettingsThenGuide(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, 2);

        ShadowSettings.setCanDrawOverlays(true);
        // When overlay permission is already granted, neither the settings screen nor the guide is
        // started, even after 500 ms.
        UnityNotification.openOverlayPermissionSettings(game, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(ctx()).getNextStartedActivity());
    }
}
