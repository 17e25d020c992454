/*
 * Tracks push and click counts and a reward id that cycles from 1 to 3. After each change it saves
 * the whole object as JSON to shared preferences under an overlay activity's key.
 */
package com.fenvidor.block.puzzle.free.relax.helper.notify;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvidor.block.puzzle.free.relax.helper.utils.SharedPreferencesUtils;

public class FullNotiData {
    public int pushCount = 0;
    public int clickCount = 0;

    public int rewardId = 1; // 1~3

    public FullNotiData(){}

    public void AddPushCount(Context context)
    {
        pushCount++;
        Save(context);
    }

    public void ResetData(Context context)
    {
        clickCount = 0;
        pushCount = 0;
        rewardId = 1;
        Save(context);
    }

    public void AddRewardId(Context context)
    {
        // Cycles 1, 2, 3, then back to 1. For example, 3 gives 3 % 3 + 1 = 1.
        rewardId = rewardId % 3 + 1;
        Save(context);
    }

    public void Save(Context context){

        Gson gson = new GsonBuilder()
                .setDateFormat("MMM dd, yyyy HH:mm:ss")
                .create();

        // Gson writes the public int fields pushCount, clickCount and rewardId; the date format
        // set above has no effect, since there are no date fields.
        String json = gson.toJson(this);
        SharedPreferencesUtils.getInstance(context).save(OverlayWindowActivity.KEY_FULL_NOTI_DATA, json);
    }
}
