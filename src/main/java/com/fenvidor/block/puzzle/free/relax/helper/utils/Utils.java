package com.fenvidor.block.puzzle.free.relax.helper.utils;

import android.content.Context;
import android.content.Intent;

public class Utils {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Starts the game's launch activity with the four values as int extras "arg", "period", "a"
     * and "b".
     */
    public static void StartGameActivity(Context context, int arg, int period, int a, int b) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        intent.putExtra("arg", arg);
        intent.putExtra("period", period);
        intent.putExtra("a", a);
        intent.putExtra("b", b);
        context.startActivity(intent);
    }
}
