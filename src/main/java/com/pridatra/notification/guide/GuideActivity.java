/*
 * Shows a screen that prompts the user to enable a permission, with a looping animation of a
 * settings switch being turned on. The "guide_type" extra picks the title, and a tap anywhere on
 * the root layout closes the screen. The animation starts via post so layout widths are measured
 * before the dot's travel is computed. onDestroy cancels both animators.
 */
package com.pridatra.notification.guide;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.pridatra.notification.R;

/**
 * @description 引导用户去打开通知权限
 */
public class GuideActivity extends Activity {
    /**
     * Held in fields so onDestroy can cancel them; both stay null if the screen closes before the
     * posted animation runs.
     */
    private ObjectAnimator animator;
    private ValueAnimator colorAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // 设置提示语
        int guideType = getIntent().getIntExtra("guide_type", 1);
        TextView titleView = findViewById(R.id.tv_allow_title);
        // Any other value, including the default 1 when the extra is absent, gets the standard
        // title.
        if (guideType == 2) {
            titleView.setText(R.string.text_allow_pop_title);
        } else {
            titleView.setText(R.string.text_allow_title);
        }
        // 点击关闭当前界面
        FrameLayout guideLayout = findViewById(R.id.fl_guide);
        guideLayout.setOnClickListener(v -> {
            finish();
        });
        // 播放开关手势动画
        guideLayout.post(this::playSwitchAnimation);
    }

    @Override
    protected void onDestroy() {
        // The animators repeat forever, so they are stopped with the screen.
        if (animator != null) {
            animator.cancel();
        }
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        super.onDestroy();
    }

    /**
     * @description 模拟Android设置中打开应用通知权限的页面
     */
    private void playSwitchAnimation() {
        FrameLayout switchLayout = findViewById(R.id.fl_switch);
        FrameLayout dotLayout = findViewById(R.id.fl_dot);
        ImageView handView = findViewById(R.id.iv_hand);

        // 初始计算距离
        int paddingStart = 5;
        int paddingEnd = 5;
        final int startTranslation = paddingStart;
        // The dot travels from 5 px to the switch width minus dot width minus 5; a 100 px switch
        // with a 40 px dot gives 55.
        final int endTranslation = switchLayout.getWidth() - dotLayout.getWidth() - paddingEnd;
        // 小点移动到开始位置
        dotLayout.setTranslationX(startTranslation);

        // 开关小点动画
        animator = ObjectAnimator.ofFloat(dotLayout, "translationX", startTranslation, endTranslation);
        // Both animators last 1500 ms and restart on each repeat. The dot keeps the default easing
        // while the tint is linear, so they line up only at the ends of each cycle.
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();

        // 背景颜色渐变动画
        int startColor = Color.parseColor("#C0C0C0");
        int endColor = Color.parseColor("#AEDFA0");
        // ArgbEvaluator blends each colour channel separately, so the tint passes through mixed
        // shades rather than jumping.
        colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        colorAnimator.setDuration(1500);
        colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // 插值器-匀速变化
        colorAnimator.setInterpolator(new LinearInterpolator());
        // Each frame retints the switch background, leaving its drawable unchanged.
        colorAnimator.addUpdateListener(animation -> {
            int color = (int) animation.getAnimatedValue();
            ViewCompat.setBackgroundTintList(switchLayout, ColorStateList.valueOf(color));
        });
        colorAnimator.start();
    }
}
