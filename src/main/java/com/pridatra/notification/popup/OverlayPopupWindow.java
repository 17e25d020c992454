/*
 * Shows a full-width banner at the top of the screen for the fullscreen message tied to an alarm,
 * and logs a show event. showPopupWindow checks overlay permission, an existing popup, a null
 * alarm and a missing cached message. It then runs initData, createPopupView and initListener in
 * that order before adding the view through WindowManager. Tapping the banner broadcasts a click
 * to NotificationReceiver and dismisses it; the close button only dismisses. mFloatView acts as
 * the showing flag, so one instance displays at most one banner. The alarm id and device language
 * choose the icon and button text.
 */
package com.pridatra.notification.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.notification.FirebaseEvent;
import com.pridatra.notification.R;
import com.pridatra.notification.UnityNotificationCache;
import com.pridatra.notification.enums.AllLanguage;
import com.pridatra.notification.model.AlarmInfo;
import com.pridatra.notification.model.MsgInfo;
import com.pridatra.notification.receivers.NotificationReceiver;
import com.pridatra.notification.utils.Utils;

import java.util.HashMap;

public class OverlayPopupWindow {
    /**
     * Alarm, source and message from the latest accepted call; the click broadcast and events read
     * them.
     */
    private AlarmInfo mAlarm;
    private Context mCtx;
    private int mFrom;
    /**
     * Time-of-day label derived from the alarm id and sent with the events.
     */
    private String mPeriod;
    private MsgInfo mInfo;
    //创建浮窗布局视图
    private View mFloatView;
    private WindowManager mWindowManager;

    public OverlayPopupWindow(Context context) {
        mCtx = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * from is stored and reused unchanged in both the show event and the click broadcast.
     */
    public void showPopupWindow(AlarmInfo alarm, int from) {
        // 校验
        // 没有悬浮窗口权限，不显示弹窗
        if (!Settings.canDrawOverlays(mCtx)) {
            return;
        }
        // 已经显示了弹窗，当前重复了
        if (mFloatView != null) {
            return;
        }
        // 当前弹窗参数有误
        if (alarm == null) {
            return;
        }
        mAlarm = alarm;
        // The lookup is by alarm id; with no cached fullscreen message the call ends after
        // updating mAlarm and mFrom, and nothing is shown.
        mInfo = UnityNotificationCache.getInstance().getFullScreenMsgInfo(mCtx, mAlarm.id);
        mFrom = from;
        // 没有可以展示的全屏消息
        if (mInfo == null) {
            return;
        }
        // 初始化
        initData();

        // Inflates mFloatView, which initListener reads next, so this order must hold.
        createPopupView();

        initListener();

        //浮窗参数配置
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Android O and later accept only TYPE_APPLICATION_OVERLAY for app overlays; older
        // versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL // 弹窗外可以点击
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH; // 接收弹窗外的触摸事件
        layoutParams.format = PixelFormat.RGBA_8888;//透明
        // Top gravity with full width and content height gives a banner across the top edge.
        layoutParams.gravity = Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // 添加浮窗
        mWindowManager.addView(mFloatView, layoutParams);
        // 埋点
        HashMap<String, Object> params = new HashMap<>();
        // The period comes from initData, so it is "other" for any alarm id outside 1 to 3.
        params.put("alarm_id", mAlarm.id);
        params.put("msg_id", mInfo.id);
        params.put("from", Utils.formatFrom(mFrom));
        params.put("period", mPeriod);
        FirebaseEvent.getInstance(mCtx.getApplicationContext()).logEvent(FirebaseEvent.EVENT_USER_POPUP_SHOW_SUC, params);
    }

    private void onViewClick() {
        // The broadcast carries the alarm id, message id and source, with the fullscreen flag set
        // to true.
        Intent intent = new Intent(mCtx, NotificationReceiver.class);
        intent.setAction(NotificationReceiver.ACTION_CLICK_NOTIFICATION);
        intent.putExtra("EXTRA_REQUEST_CODE", 4097);
        intent.putExtra("EXTRA_ALARM_ID", mAlarm.id);
        intent.putExtra("EXTRA_MESSAGE_ID", mInfo.id);
        intent.putExtra("EXTRA_ALARM_FROM", mFrom);
        intent.putExtra("EXTRA_ALARM_FULLSCREEN", true);
        mCtx.getApplicationContext().sendBroadcast(intent);
        // 埋点
        HashMap<String, Object> params = new HashMap<>();
        params.put("alarm_id", mAlarm.id);
        params.put("msg_id", mInfo.id);
        params.put("from", Utils.formatFrom(mFrom));
        params.put("period", mPeriod);
        // The window is removed only after the broadcast has been sent.
        dismiss();
    }

    /**
     * Returns when nothing is shown, so a second call does nothing. Clearing mFloatView lets the
     * next showPopupWindow pass its duplicate check.
     */
    private void dismiss() {
        if (mFloatView == null) {
            return;
        }
        mWindowManager.removeView(mFloatView);
        mFloatView = null;
    }

    private void createPopupView() {
        //创建浮窗布局视图
        mFloatView = LayoutInflater.from(mCtx).inflate(R.layout.overlay_window, null);
        ImageView buttonImage = mFloatView.findViewById(R.id.iv_btn);
        ImageView lightIcon = mFloatView.findViewById(R.id.iv_light_icon);
        ImageView notifyIcon = mFloatView.findViewById(R.id.iv_notify_icon);
        TextView messageText = mFloatView.findViewById(R.id.tv_notification_message);
        TextView claimNowText = mFloatView.findViewById(R.id.tv_btn_text);
        // Utils.GetMsgContent produces the message text from mInfo.
        messageText.setText(Utils.GetMsgContent(mCtx, mInfo));
        claimNowText.setText(getButtonText());

        // Runs after layout so the button image has real dimensions. The label takes the image's
        // full width and 0.84745765 of its height; a 200 px image gives 169 px because the cast
        // truncates.
        buttonImage.post(() -> {
            int textHeight = (int) (buttonImage.getHeight() * 0.84745765f);
            claimNowText.setWidth(buttonImage.getWidth());
            claimNowText.setHeight(textHeight);
        });
        if (mAlarm == null) {
            return;
        }
        // Alarm ids 1 to 3 choose the card image, and the light icon is visible only for id 1.
        // Other ids keep the layout's default images and visibility.
        if (mAlarm.id == 1) {
            lightIcon.setVisibility(View.VISIBLE);
            notifyIcon.setImageResource(R.drawable.img_card7);
        } else if (mAlarm.id == 2) {
            lightIcon.setVisibility(View.GONE);
            notifyIcon.setImageResource(R.drawable.img_card5);

        } else if (mAlarm.id == 3) {
            lightIcon.setVisibility(View.GONE);
            notifyIcon.setImageResource(R.drawable.img_card6);
        }
    }

    /**
     * A tap anywhere on the banner opens the click flow. The close button has its own listener, so
     * its taps close without broadcasting.
     */
    private void initListener() {
        ImageView closeButton = mFloatView.findViewById(R.id.iv_close);

        mFloatView.setOnClickListener((View v) -> {
            onViewClick();
        });

        closeButton.setOnClickListener((v -> {
            dismiss();
        }));
    }

    /**
     * Maps id 1 to "morning", 2 to "noon" and 3 to "evening"; any other id stays "other".
     */
    private void initData() {
        mPeriod = "other";
        if (mAlarm == null) {
            return;
        }
        if (mAlarm.id == 1) {
            mPeriod = "morning";
        } else if (mAlarm.id == 2) {
            mPeriod = "noon";
        } else if (mAlarm.id == 3) {
            mPeriod = "evening";
        }
    }

    /**
     * Id 1 gets the claim text, 2 the play text and 3 the boosters text; any other id falls back
     * to the claim text.
     */
    private String getButtonText() {
        if (mAlarm.id == 1) {
            mPeriod = "morning";
            return getClaimNow();
        } else if (mAlarm.id == 2) {
            return getPlayNow();
        } else if (mAlarm.id == 3) {
            return getFreeProps();
        }
        return getClaimNow();
    }

    /**
     * Indonesian and Malaysia share one string. English, Polish, Romanian, Bulgarian and Arabic
     * have no case and get the English default.
     */
    private String getPlayNow() {
        AllLanguage language = Utils.getLanguage(mCtx);
        switch (language) {
            case Spanish:
                return "Jugar Ahora";
            case French:
                return "Jouer";
            case German:
                return "Jetzt Spielen";
            case Italian:
                return "Gioca Ora";
            case Portuguese:
                return "Jogar Agora";
            case Turkish:
                return "Şimdi Oyna";
            case Indonesian:
            case Malaysia:
                return "Main Sekarang";
            case Russian:
                return "Играть";
            case Vietnamese:
                return "Chơi Ngay";
            case Thai:
                return "เล่นเลย";
            case Ukrainian:
                return "Грати зараз";
            case Japanese:
                return "プレイ";
            case SimplifiedChinese:
                return "立即开始";
            case TraditionalChinese:
                return "立即遊戲";
            case Korean:
                return "시작!";
            default:
                return "Play Now";
        }
    }

    /**
     * Unlike getPlayNow, Indonesian and Malaysia have separate strings here. The same five
     * languages fall through to English.
     */
    private String getClaimNow() {
        AllLanguage language = Utils.getLanguage(mCtx);
        switch (language) {
            case Spanish:
                return "Reclamar Ahora";
            case French:
                return "Réclamer";
            case German:
                return "Jetzt Beanspruchen";
            case Italian:
                return "Reclama Ora";
            case Portuguese:
                return "Reclamar Agora";
            case Turkish:
                return "\u0130ddi\u0307a Et";
            case Indonesian:
                return "Klaim Sekarang";
            case Russian:
                return "Требовать";
            case Vietnamese:
                return "Chạm Để Thu Thập";
            case Malaysia:
                return "Tuntut Sekarang";
            case Thai:
                return "รับเลย";
            case Ukrainian:
                return "Претензія";
            case Japanese:
                return "タップして集める";
            case Korean:
                return "누르면 수집하다";
            case SimplifiedChinese:
                return "立即领取";
            case TraditionalChinese:
                return "立即領取";
            default:
                return "Claim Now";
        }
    }

    /**
     * Covers the same sixteen languages as the other button texts, with English as the default.
     */
    private String getFreeProps() {
        AllLanguage language = Utils.getLanguage(mCtx);
        switch (language) {
            case Spanish:
                return "¡Obtén Potenciadores Gratis!";
            case French:
                return "Obtenez des Boosters Gratuits !";
            case German:
                return "Hol dir kostenlose Booster!";
            case Italian:
                return "Ottieni Potenziatori Gratuiti!";
            case Portuguese:
                return "Ganhe Impulsionadores Grátis!";
            case Turkish:
                return "Ücretsiz Güçlendiriciler Al!";
            case Indonesian:
                return "Dapatkan Booster Gratis!";
            case Russian:
                return "Получите Бесплатные Ускорители!";
            case Vietnamese:
                return "Nhận Vật Phẩm Miễn Phí!";
            case Malaysia:
                return "Dapatkan Penggalak Percuma!";
            case Thai:
                return "รับบูสเตอร์ฟรี!";
            case Ukrainian:
                return "Отримайте Безкоштовні Бустери!";
            case Japanese:
                return "無料ブースターをゲット！";
            case SimplifiedChinese:
                return "免费获取道具！";
            case TraditionalChinese:
                return "免費領取道具！";
            case Korean:
                return "프리 부스터 획득!";
            default:
                return "Get Free Boosters!";
        }
    }
}
