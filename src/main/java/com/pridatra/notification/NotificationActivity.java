/*
 * Shows a top-anchored card for a scheduled alarm, looked up by the EXTRA_ALARM_ID extra in
 * UnityNotificationCache. InitView chooses artwork and a period label from the alarm id unless the
 * special notification config is in effect, then logs a show event. After the first layout, the
 * window is sized to the content plus the display-cutout inset. Tapping the card broadcasts a
 * click to NotificationReceiver and logs it; the close button just finishes; back is ignored.
 */
package com.pridatra.notification;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pridatra.notification.enums.AllLanguage;
import com.pridatra.notification.model.MsgInfo;
import com.pridatra.notification.receivers.NotificationReceiver;
import com.pridatra.notification.utils.SharedPreferencesUtils;
import com.pridatra.notification.utils.Utils;

import java.util.HashMap;

/**
 * 全屏推送
 */
public class NotificationActivity extends Activity {

    /**
     * The fl_content root, used both as the click target and as the view whose height and top
     * margin size the window.
     */
    private ConstraintLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        mLayout = findViewById(R.id.fl_content);
        InitView();
    }

    /**
     * Left empty so that back does nothing and the card closes only through the close button or a
     * tap.
     */
    @Override
    public void onBackPressed() {
    }

    private void initWindow() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 设置contentView为全屏
            window.setDecorFitsSystemWindows(false);
            // 设置状态栏透明
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            // 设置状态栏透明
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Set once in InitView and reused by onViewClick to build the click broadcast and the
     * analytics event.
     */
    private MsgInfo msg;
    private int alarmId;
    private int from;
    private String period;

    private void InitView() {
        Intent intent = getIntent();
        // -1 marks a missing alarm id, and from defaults to 1 when absent.
        alarmId = intent.getIntExtra("EXTRA_ALARM_ID", -1);
        from = intent.getIntExtra("EXTRA_ALARM_FROM", 1);
        msg = UnityNotificationCache.getInstance().getFullScreenMsgInfo(this, alarmId);
        // Finishing here, before any view is touched, guarantees that msg is non-null in the click
        // handlers.
        if (alarmId == -1 || msg == null) {
            finish();
            return;
        }

        ImageView iv_btn_icon = findViewById(R.id.iv_btn_icon);
        ImageView iv_light_icon = findViewById(R.id.iv_light_icon);
        ImageView iv_notify_icon = findViewById(R.id.iv_notify_icon);
        ImageView iv_background = findViewById(R.id.iv_background);
        ImageView iv_close = findViewById(R.id.iv_close);
        TextView tvShow = findViewById(R.id.tv_notification_message);
        tvShow.setText(Utils.GetMsgContent(this, msg));

        // "other" remains when the special config applies or the alarm id is not 1, 2 or 3.
        period = "other";
        // The special config overrides the per-alarm artwork: it shows card8 on bg4 and hides the
        // light.
        if (UnityNotificationCache.getInstance().isSpecialConfigEffective(UnityNotificationCache.getInstance().getSpecialNotificationConfig(this))) {
            iv_light_icon.setVisibility(View.GONE);
            iv_notify_icon.setImageResource(R.drawable.img_card8);
            iv_background.setImageResource(R.drawable.bg4);
        } else {
            iv_background.setImageResource(R.drawable.bg2);
            // For ids outside 1 to 3, only bg2 is set, and the notify icon and light keep their
            // layout defaults.
            if (alarmId == 1) {
                period = "morning";
                iv_light_icon.setVisibility(View.VISIBLE);
                iv_notify_icon.setImageResource(R.drawable.img_card5);
            } else if (alarmId == 2) {
                period = "noon";
                iv_light_icon.setVisibility(View.GONE);
                iv_notify_icon.setImageResource(R.drawable.img_card7);
            } else if (alarmId == 3) {
                period = "evening";
                iv_light_icon.setVisibility(View.GONE);
                iv_notify_icon.setImageResource(R.drawable.img_card6);
            }
        }

        iv_btn_icon.setImageResource(getButtonIconId(alarmId));
        mLayout.setOnClickListener(v -> {
            onViewClick();
        });
        iv_close.setOnClickListener(v -> {
            onCloseClick();
        });

        // Posted so that it runs after layout. Before that, mLayout.getHeight() is 0 and the
        // cutout inset may not be available.
        mLayout.post(() -> {
            initWindow(mLayout);
            UpdateView(mLayout);
        });

        HashMap<String, Object> map = new HashMap<>();
        map.put("alarm_id", alarmId);
        map.put("msg_id", msg.id);
        map.put("from", Utils.formatFrom(from));
        map.put("period", period);
        FirebaseEvent.getInstance(this).logEvent(FirebaseEvent.EVENT_FULLSCREEN_PUSH_SHOW, map);
    }

    private void initWindow(View view) {
        int topOffset = getTopOffsetHeight();
        // The width is the device display width minus 40 px, taken from the system metrics rather
        // than the activity's own.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels - 40;
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window reach whatever is behind it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // The height is the cutout inset plus the content height; for example, an inset of 80 and
        // content of 600 give a 680 px window.
        getWindow().setLayout(width, topOffset + view.getHeight());
        // 设置位置
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        // 设置背景透明
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setAttributes(params);
    }

    /**
     * Pushes the content down by the same inset that initWindow added to the window height, so the
     * card sits below the cutout. The parent must be a FrameLayout for the cast to succeed.
     */
    private void UpdateView(View layout) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layout.getLayoutParams();
        lp.topMargin = getTopOffsetHeight();
        layout.setLayoutParams(lp);
    }

    //  关闭事件
    private void onCloseClick() {
        finish();
    }

    //点击查看事件
    private void onViewClick() {
        // Carries the same alarm, message and source extras as the original alarm, plus
        // EXTRA_ALARM_FULLSCREEN set to true to mark that the click came from this view.
        Intent intent = new Intent(this, NotificationReceiver.class);
        intent.setAction(NotificationReceiver.ACTION_CLICK_NOTIFICATION);
        intent.putExtra("EXTRA_REQUEST_CODE", 4097);
        intent.putExtra("EXTRA_ALARM_ID", alarmId);
        intent.putExtra("EXTRA_MESSAGE_ID", msg.id);
        intent.putExtra("EXTRA_ALARM_FROM", from);
        intent.putExtra("EXTRA_ALARM_FULLSCREEN", true);
        getApplication().sendBroadcast(intent);
        HashMap<String, Object> map = new HashMap<>();
        map.put("alarm_id", alarmId);
        map.put("msg_id", msg.id);
        map.put("from", Utils.formatFrom(from));
        map.put("period", period);
        FirebaseEvent.getInstance(this).logEvent(FirebaseEvent.EVENT_FULLSCREEN_PUSH_CLICK, map);
        finish();
    }

    /**
     * Returns the cutout's safe top inset on Android 9 and later. It returns 0 on older versions,
     * when the decor view has no insets yet, or when there is no cutout.
     */
    private int getTopOffsetHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets rootWindowInsets = getWindow().getDecorView().getRootWindowInsets();
            if (rootWindowInsets != null) {
                DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    return displayCutout.getSafeInsetTop();
                }
            }
        }
        return 0;
    }

    /**
     * The stored language name falls back to English if it is missing, or if it is not an
     * AllLanguage constant, because valueOf throws and English is kept. Alarm 1 maps to playnow,
     * alarm 2 to takeabreak, and any other id to starttraining. Each picks the pt, en or es
     * variant, and any other language uses en.
     */
    private int getButtonIconId(int alarmId) {
        SharedPreferencesUtils preferencesUtils = SharedPreferencesUtils.getInstance(this);
        String languageCode = preferencesUtils.get("sdk_notification_language_code", AllLanguage.English.toString());
        AllLanguage language = AllLanguage.English;
        try {
            language = AllLanguage.valueOf(languageCode);
        } catch (Exception ignored) {
        }
        if (alarmId == 1) {//你今天还没有玩过{1}吧？
            switch (language) {
                case Portuguese:
                    return R.drawable.playnow_pt;
                case English:
                    return R.drawable.playnow_en;
                case Spanish:
                    return R.drawable.playnow_es;
                default:
                    return R.drawable.playnow_en;
            }
        } else if (alarmId == 2) {//放松一下,休息一下吧！
            switch (language) {
                case Portuguese:
                    return R.drawable.takeabreak_pt;
                case English:
                    return R.drawable.takeabreak_en;
                case Spanish:
                    return R.drawable.takeabreak_es;
                default:
                    return R.drawable.takeabreak_en;
            }
        } else {//开始训练吧！
            switch (language) {
                case Portuguese:
                    return R.drawable.starttraining_pt;
                case English:
                    return R.drawable.starttraining_en;
                case Spanish:
                    return R.drawable.starttraining_es;
                default:
                    return R.drawable.starttraining_en;
            }
        }
    }
}
