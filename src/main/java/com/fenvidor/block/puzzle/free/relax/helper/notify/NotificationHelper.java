/*
 * Builds the list of push texts from string resources when an instance is created, and counts
 * dismissed pushes in the helper module's preferences. getInstance keeps a single instance and
 * rebuilds it whenever it is called with a different application context, and the rebuild reads
 * all the strings again.
 */
package com.fenvidor.block.puzzle.free.relax.helper.notify;

import android.content.Context;

import com.fenvidor.block.puzzle.free.relax.helper.R;
import com.fenvidor.block.puzzle.free.relax.helper.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the push messages read from this module's strings: ids 1 to 12 are the morning, noon and
 * evening pushes, 13 to 15 the gifts (entries 12 to 14) and 10100 the return surprise.
 */
public class NotificationHelper {
    private static final String KEY_DISMISS_COUNT = "dismiss_count";
    static final int RETURN_SURPRISE_ID = 10100;

    private static NotificationHelper instance;
    private final Context context;
    public final List<MsgInfo> newMsgInfos = new ArrayList<>();

    private NotificationHelper(Context context) {
        this.context = context;
        // Row i gets id i + 1, so the 15 rows give ids 1 to 15. Inserting a row shifts the ids of
        // every later row; one added at the top, for example, would make the coin gift id 14.
        int[][] texts = {
                {R.string.push_101_title, R.string.push_101_text},
                {R.string.push_102_title, R.string.push_102_text},
                {R.string.push_103_title, R.string.push_103_text},
                {R.string.push_104_title, R.string.push_104_text},
                {R.string.push_201_title, R.string.push_201_text},
                {R.string.push_202_title, R.string.push_202_text},
                {R.string.push_203_title, R.string.push_203_text},
                {R.string.push_204_title, R.string.push_204_text},
                {R.string.push_301_title, R.string.push_301_text},
                {R.string.push_302_title, R.string.push_302_text},
                {R.string.push_303_title, R.string.push_303_text},
                {R.string.push_304_title, R.string.push_304_text},
                {R.string.get_coin, R.string.coin_gift},
                {R.string.get_bee, R.string.bee_gift},
                {R.string.claim_reward, R.string.special_gift},
        };
        for (int i = 0; i < texts.length; i++) {
            add(i + 1, texts[i][0], texts[i][1]);
        }
        // The return surprise gets id 10100, far above the row range, so adding rows does not
        // collide with it.
        add(RETURN_SURPRISE_ID, R.string.return_surprise, R.string.return_surprise_1);
    }

    public static synchronized NotificationHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Compares the context by identity; a new application context, such as one from a fresh
        // test run, gets a newly built list.
        if (instance == null || instance.context != app) {
            instance = new NotificationHelper(app);
        }
        return instance;
    }

    private void add(int id, int title, int content) {
        // The texts are resolved once, at construction, in the locale that is current then.
        newMsgInfos.add(new MsgInfo(id, context.getString(title), context.getString(content)));
    }

    /** Counts one more push that the user dismissed. */
    public void addDismissCount() {
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(context);
        // The count is kept as a decimal string because this preferences wrapper stores only
        // strings; a missing key starts from "0", so the first dismissal stores "1".
        int count = Integer.parseInt(prefs.get(KEY_DISMISS_COUNT, "0"));
        prefs.save(KEY_DISMISS_COUNT, String.valueOf(count + 1));
    }
}
