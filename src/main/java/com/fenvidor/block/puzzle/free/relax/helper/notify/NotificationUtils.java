package com.fenvidor.block.puzzle.free.relax.helper.notify;

import android.content.Context;

import com.fenvidor.block.puzzle.free.relax.helper.utils.SharedPreferencesUtils;

public class NotificationUtils {
    /** The game stores the player's level under this key of this module's preferences. */
    private static final String KEY_PLAY_LEVEL = "play_level";

    /** Morning runs from 5:00 to 11:59. */
    public static boolean isMorning(int hour) {
        return hour >= 5 && hour < 12;
    }

    /** Noon runs from 12:00 to 17:59; the other hours are evening. */
    public static boolean isNoon(int hour) {
        return hour >= 12 && hour < 18;
    }

    public static int GetPlayLevel(Context context) {
        return Integer.parseInt(SharedPreferencesUtils.getInstance(context).get(KEY_PLAY_LEVEL, "0"));
    }
}
