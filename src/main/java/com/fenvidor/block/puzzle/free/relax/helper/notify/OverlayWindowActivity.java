/*
 * Shows a top-anchored notification card in its own window, filled with a message picked from
 * saved push counters, a return-surprise push, or a message index passed with the intent. onCreate
 * works out the time-of-day period from the hour extra, sets up the window, inflates one of two
 * layouts by notification id, loads FullNotiData from shared preferences through Gson, and then
 * calls showOverDrawWindow, which fills the views and sets arg and eventArg. onNewIntent runs
 * showOverDrawWindow again on the views already inflated. After attach, insets become margins on
 * the content view. Show, close and click are each logged to FirebaseManager with arg and period +
 * 1, and a click also starts the game.
 */
package com.fenvidor.block.puzzle.free.relax.helper.notify;

import android.content.Intent;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvidor.block.puzzle.free.relax.helper.FirebaseManager;
import com.fenvidor.block.puzzle.free.relax.helper.R;
import com.fenvidor.block.puzzle.free.relax.helper.utils.SharedPreferencesUtils;
import com.fenvidor.block.puzzle.free.relax.helper.utils.Utils;

import java.util.Random;

public class OverlayWindowActivity extends FragmentActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Root card view found in onCreate. The layout listener, the inset code and the screen-size
     * code all use it, and each returns early while it is null.
     */
    View contentView;
    public static final String NOTI_MSG = "NOTI_MSG";
    public static final String NOTI_HOUR = "NOTI_HOUR";
    private int period; // 0:morning 1:noon 2:evening
    private MsgInfoBase msgInfo;
    private String eventArg;
    /**
     * Code passed to FirebaseManager and Utils.StartGameActivity to say which message was shown: 1
     * to 3 for message ids 13 to 15, 4 to 6 for the built-in messages, 10 for a return surprise,
     * and 0 otherwise.
     */
    private int arg;
    /**
     * Push and click counters kept across launches in shared preferences under KEY_FULL_NOTI_DATA.
     * They are read once in onCreate and not reloaded when a new intent arrives.
     */
    private FullNotiData fullNotiData;
    public static final String KEY_FULL_NOTI_DATA = "full_noti_data";

    public OverlayWindowActivity() {
        period = 0;
        msgInfo = null;
        eventArg = null;
        arg = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The period must be set before showOverDrawWindow, because every log call and the
        // fallback eventArg depend on it. An hour that is neither morning nor noon becomes evening
        // (2), which is logged as 3.
        int hour = getIntent().getIntExtra(NOTI_HOUR, 0);
        if (NotificationUtils.isMorning(hour)) {
            period = 0;
        } else if (NotificationUtils.isNoon(hour)) {
            period = 1;
        } else {
            period = 2;
        }

        Log.i("[NOTI_LOG]", "full noti hour:" + hour + " period:" + period);

        setupWindow();

        // The layout is chosen only here, so a later intent handled by onNewIntent reuses these
        // views even if its noti_id is different.
        int notificationId = getIntent().getIntExtra("noti_id", -1);
        if (notificationId == NotificationHelper.RETURN_SURPRISE_ID) {
            setContentView(R.layout.layout_overlay_window_2);
        } else {
            setContentView(R.layout.layout_overlay_window);
        }

        contentView = findViewById(R.id.fl_content);
        // Registered before showOverDrawWindow. onGlobalLayout unregisters it after the first
        // layout pass, so it runs only once.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        fullNotiData = GetFullNotiData();

        showOverDrawWindow();
    }

    private void setupWindow() {
        Window window = getWindow();
        // FLAG_NOT_TOUCH_MODAL sends touches outside this window to the windows behind it, so only
        // the card itself takes input.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        window.setAttributes(layoutParams);
        
        // Draw behind a transparent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and later, the decor also stops fitting system windows. Both branches then
            // let the content draw under the transparent status bar, which is why
            // applyWindowInsets adds its own top margin.
            window.setDecorFitsSystemWindows(false);
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    private FullNotiData GetFullNotiData() {
        // With nothing stored yet, a default FullNotiData is written back at once, so the next
        // read parses saved JSON instead of starting over. The same date format is used to write
        // and to read, so both agree.
        String json = SharedPreferencesUtils.getInstance(this).get(KEY_FULL_NOTI_DATA, "");
        Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy HH:mm:ss").create();
        if (TextUtils.isEmpty(json)) {
            FullNotiData fullNotiData = new FullNotiData();
            SharedPreferencesUtils.getInstance(this).save(KEY_FULL_NOTI_DATA, gson.toJson(fullNotiData));
            return fullNotiData;
        }
        return gson.fromJson(json, FullNotiData.class);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that showOverDrawWindow reads noti_id and NOTI_MSG from the new
        // intent and not from the one that launched the activity.
        setIntent(intent);
        showOverDrawWindow();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Apply window insets when window is attached
        if (contentView != null) {
            // Posted so it runs after the view is attached and laid out. Before that,
            // getRootWindowInsets can return null and the layout params may not be set.
            contentView.post(() -> {
                applyWindowInsets();
                adjustLayoutForScreenSize();
            });
        }
    }

    private void adjustLayoutForScreenSize() {
        if (contentView == null) {
            return;
        }
        
        // Get screen dimensions
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        
        // Calculate aspect ratio (height/width)
        float aspectRatio = (float) screenHeight / screenWidth;
        
        Log.i("[NOTI_LOG]", "Screen size: " + screenWidth + "x" + screenHeight + ", aspect ratio: " + aspectRatio);
        
        // Long screen detection: aspect ratio > 2.0
        if (aspectRatio > 2.0f) {
            Log.i("[NOTI_LOG]", "Long screen detected, optimizing layout");
            
            WindowManager.LayoutParams params = getWindow().getAttributes();
            if (params != null) {
                // 70 percent of the screen height, for example 1680 px on a 2400 px screen. Only a
                // window whose height is still WRAP_CONTENT is changed.
                int maxHeight = (int) (screenHeight * 0.7f);
                if (params.height == WindowManager.LayoutParams.WRAP_CONTENT) {
                    params.height = Math.min(maxHeight, WindowManager.LayoutParams.WRAP_CONTENT);
                }
                getWindow().setAttributes(params);
                Log.i("[NOTI_LOG]", "Optimized window height for long screen");
            }
        } else {
            Log.i("[NOTI_LOG]", "Normal screen, using default layout");
        }
    }

    private void applyWindowInsets() {
        if (contentView == null) return;
        
        int statusBarHeight = getStatusBarHeight();
        int safeTop = statusBarHeight;
        int safeBottom = 0;
        
        // For Android 9.0+ (API 28+), use WindowInsets for better accuracy
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets rootWindowInsets = getWindow().getDecorView().getRootWindowInsets();
            if (rootWindowInsets != null) {
                // Check for display cutout (notch, punch hole, etc.)
                android.view.DisplayCutout cutout = rootWindowInsets.getDisplayCutout();
                if (cutout != null) {
                    int cutoutTop = cutout.getSafeInsetTop();
                    // The larger of the two wins. For example, an 80 px status bar and a 110 px
                    // cutout give a 110 px top margin.
                    safeTop = Math.max(statusBarHeight, cutoutTop);
                    Log.i("[NOTI_LOG]", "Device has display cutout, safe top inset: " + safeTop + " (cutout: " + cutoutTop + ", status: " + statusBarHeight + ")");
                } else {
                    Log.i("[NOTI_LOG]", "No display cutout, using status bar height: " + statusBarHeight);
                }
                
                // Get safe bottom inset
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Use new API for Android 11+
                    Insets insets = rootWindowInsets.getInsets(WindowInsets.Type.systemBars());
                    Insets navInsets = rootWindowInsets.getInsets(WindowInsets.Type.navigationBars());
                    // The larger bottom value of the system-bars insets and the navigation-bar
                    // insets is used, so the card clears whichever of them reaches higher.
                    safeBottom = Math.max(insets.bottom, navInsets.bottom);
                } else {
                    // Use deprecated API for Android 9-10
                    safeBottom = rootWindowInsets.getSystemWindowInsetBottom();
                }
                Log.i("[NOTI_LOG]", "Bottom safe inset: " + safeBottom);
            } else {
                Log.i("[NOTI_LOG]", "No WindowInsets, using status bar height: " + safeTop);
            }
        } else {
            Log.i("[NOTI_LOG]", "Android < 9.0, using status bar height: " + safeTop);
        }
        
        // Apply margins to content view
        android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) contentView.getLayoutParams();
        if (params != null) {
            params.topMargin = safeTop;
            params.bottomMargin = safeBottom;
            contentView.setLayoutParams(params);
            Log.i("[NOTI_LOG]", "Applied margins - top: " + safeTop + "px, bottom: " + safeBottom + "px");
        }
    }

    private void showOverDrawWindow() {
        // These fields are reset because this method also runs from onNewIntent. Without the
        // reset, an earlier message's arg or eventArg would be logged for the new one.
        msgInfo = null;
        arg = 0;
        eventArg = null;
        ImageView iv_over_img = findViewById(R.id.iv_over_img);
        TextView tv_over_content = findViewById(R.id.tv_over_content);
        TextView go_text = findViewById(R.id.go_text);
        ImageView iv_reward_icon = findViewById(R.id.iv_reward_icon);
        TextView tv_title = findViewById(R.id.tv_title);

        if (fullNotiData != null) {
            // The push is counted before the check below, so it counts toward the threshold. For
            // example, 5 pushes and 2 clicks give 3, which is above 2 and passes; 4 and 2 give 2,
            // which fails. The play level must also be 3 or higher.
            fullNotiData.AddPushCount(this);

            Log.i("[NOTI_LOG]", "full push count:" + fullNotiData.pushCount);

            if ((fullNotiData.pushCount - fullNotiData.clickCount) > 2 && NotificationUtils.GetPlayLevel(this) >= 3) {
                int rewardId = fullNotiData.rewardId;
                Log.i("[NOTI_LOG]", "try show full gift: push count=" + fullNotiData.pushCount + " click count=" + fullNotiData.clickCount + " reward:" + rewardId);

                // Reward ids 1 to 3 all take entry 12 of newMsgInfos. Any other id leaves msgInfo
                // null, and the built-in message is shown instead. AddRewardId runs whether or not
                // an id matched.
                switch (rewardId) {
                    case 1:
                        msgInfo = NotificationHelper.getInstance(this).newMsgInfos.get(12);
                        break;
                    case 2:
                        msgInfo = NotificationHelper.getInstance(this).newMsgInfos.get(12);
                        break;
                    case 3:
                        msgInfo = NotificationHelper.getInstance(this).newMsgInfos.get(12);
                        break;
                }
                fullNotiData.AddRewardId(this);
            }
        }

        // Check if triggered by Surprise push (ID: 10100)
        int notificationId = getIntent().getIntExtra("noti_id", -1);
        if (notificationId == NotificationHelper.RETURN_SURPRISE_ID) {
            // Find Surprise push message info
            for (MsgInfo msg : NotificationHelper.getInstance(this).newMsgInfos) {
                if (msg.id == NotificationHelper.RETURN_SURPRISE_ID) {
                    msgInfo = msg;
                    break;
                }
            }

            if (msgInfo != null) {
                Log.i("[NOTI_LOG]", "Return Surprise push, msg id:" + msgInfo.id);
                // Set special title for return Surprise push
                TextView tvOverTitle = findViewById(R.id.tv_over_title);
                tvOverTitle.setText(msgInfo.title);
                go_text.setText(R.string.claim_now);
                tv_over_content.setText(msgInfo.content);
                // Use notice icon for return Surprise push
                iv_reward_icon.setImageResource(R.mipmap.img_notice);
                arg = 10;

            }
        }

        if (msgInfo != null) {
            Log.i("[NOTI_LOG]", "msg id:" + msgInfo.id);
            // A return-surprise message already had its title, button and content set above, so
            // only other messages are written here.
            if (msgInfo.id != NotificationHelper.RETURN_SURPRISE_ID) // Normal notification
            {
                go_text.setText(msgInfo.title);
                tv_over_content.setText(msgInfo.content);
            }
                        
            // Ids 13 to 15 map to arg 1 to 3. The return-surprise case sets only eventArg, so arg
            // stays at 10. Any other id leaves arg at whatever it already holds, which is 0 unless
            // the surprise branch set 10.
            switch (msgInfo.id) {
                case 13:
                    eventArg = "7";
                    arg = 1;
                    break;
                case 14:
                    eventArg = "8";
                    arg = 2;
                    break;
                case 15:
                    eventArg = "9";
                    arg = 3;
                    break;
                case NotificationHelper.RETURN_SURPRISE_ID: // Return Surprise push
                    eventArg = "ReturnSurprise";
                    break;
            }
        } else {
            Random random = new Random();
            // A random index from 0 to 2 is used unless the intent carries a NOTI_MSG of 0 or
            // more. For example, an extra of 1 gives arg 5. An extra of 7 matches no branch, so
            // arg stays 0 and the default strings are shown.
            int msgId = random.nextInt(3);
            int msgExtra = getIntent().getIntExtra(NOTI_MSG, -1);
            if (msgExtra >= 0) {
                msgId = msgExtra;
            }

            int content = R.string.push_full_1;
            int btn = R.string.btn_play_now;
            if (msgId == 0) {
                content = R.string.push_full_1;
                btn = R.string.btn_play_now;
                arg = 4;
            } else if (msgId == 1) {
                content = R.string.push_full_1;
                btn = R.string.btn_play_now;
                arg = 5;
            } else if (msgId == 2) {
                content = R.string.push_full_1;
                btn = R.string.btn_play_now;
                arg = 6;
            }

            tv_over_content.setText(content);
            go_text.setText(btn);

            Log.i("[NOTI_LOG]", "normal full screen noti:" + msgId);
        }


        // The whole card is the click target. Its handler reads arg and period when it is clicked,
        // not when it is set up.
        findViewById(R.id.car_bg_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnBtnClick(v);
            }
        });

        ImageView iv_over_close = findViewById(R.id.iv_over_close);
        iv_over_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing logs the same arg and period as a click, with false in place of true,
                // and only closes the card without starting the game.
                FirebaseManager.getInstance(OverlayWindowActivity.this).logFullScreenPush(arg, period + 1, false);
                finish();
            }
        });

        // The time-of-day letter is a fallback used only when no message id above set eventArg.
        if (TextUtils.isEmpty(eventArg)) {
            switch (period) {
                case 0:
                    eventArg = "M";
                    break;
                case 1:
                    eventArg = "N";
                    break;
                case 2:
                    eventArg = "E";
                    break;
            }
        }

        // The popup is logged each time it is shown, including when a new intent refreshes it.
        FirebaseManager.getInstance(this).logFullPopupEvent(arg, period + 1);

        Log.i("[NOTI_LOG]", "show full screen noti:" + period);
    }

    private void OnBtnClick(View v) {
        // The click is logged before ResetData and before the game is started, while arg and
        // period still describe the message that was shown.
        FirebaseManager.getInstance(this).logFullScreenPush(arg, period + 1, true);
        if (fullNotiData != null) {
            // A click calls ResetData on the push data before the game starts.
            fullNotiData.ResetData(this);
        }
        
        // Passes the same arg and the one-based period that were logged. finish then closes the
        // card so it does not stay over the game.
        Utils.StartGameActivity(this, arg, period + 1, 0, 0);
        finish();
    }

    @Override
    public void onGlobalLayout() {
        if (contentView == null) {
            return;
        }

        // For dialog-style layout, keep window size as WRAP_CONTENT
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        // The system status bar height is looked up by its resource name. If that name is not
        // found, the method returns 0 and the top margin falls back to no offset.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public int dp2px(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 10 dp at density
        // 2.625 gives 26.25 + 0.5, which becomes 26.
        return (int) (dp * scale + 0.5f);
    }

    private int getSafeTopInset() {
        int safeTop = getStatusBarHeight();
        int cutoutTop = 0;
        
        // On API 30 and later, this takes the largest of the status bar height, the system-bars
        // top inset and the cutout's safe top inset. On API 28 and 29 it compares only the status
        // bar and the cutout. Below that, it returns the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                Insets insets = windowInsets.getInsets(WindowInsets.Type.systemBars());
                safeTop = Math.max(safeTop, insets.top);
                
                android.view.DisplayCutout cutout = windowInsets.getDisplayCutout();
                if (cutout != null) {
                    cutoutTop = cutout.getSafeInsetTop();
                    Log.i("[NOTI_LOG]", "display cutout safe top:" + cutoutTop);
                    safeTop = Math.max(safeTop, cutoutTop);
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                android.view.DisplayCutout cutout = windowInsets.getDisplayCutout();
                if (cutout != null) {
                    cutoutTop = cutout.getSafeInsetTop();
                    Log.i("[NOTI_LOG]", "display cutout safe top:" + cutoutTop);
                    if (cutoutTop > safeTop) {
                        safeTop = cutoutTop;
                    }
                }
            }
        }
        
        Log.i("[NOTI_LOG]", "final top inset: " + safeTop + " (original status: " + getStatusBarHeight() + ", cutout: " + cutoutTop + ")");
        return safeTop;
    }
}
