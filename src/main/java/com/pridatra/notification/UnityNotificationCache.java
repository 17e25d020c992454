/*
 * Keeps the notification state in shared preferences, writing every string through saveString
 * (AES-encrypted) and reading it back through getString. A main config and a special config are
 * stored as JSON and parsed with Gson on each read. Message lookups prefer the special config once
 * its effect date has arrived, fall back to the main config, and pick a random match. Per-day
 * lists of skipped and FCM-pushed alarm ids, each stored with the date it was written, decide in
 * checkCanPushAlarm whether an alarm may be set. A persistent map assigns each notification id a
 * stable request code.
 */
package com.pridatra.notification;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridatra.notification.model.AlarmInfo;
import com.pridatra.notification.model.MsgInfo;
import com.pridatra.notification.model.NotificationConfig;
import com.pridatra.notification.utils.AESEncrypt;
import com.pridatra.notification.utils.SharedPreferencesUtils;
import com.pridatra.notification.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnityNotificationCache {
    public static final String SDK_NOTIFICATION_CONFIG = "sdk_notification_config";
    public static final String SDK_SPECIAL_NOTIFICATION_CONFIG = "sdk_special_notification_config";
    /**
     * Each per-day id list has a matching date key. A list counts only while its date equals
     * Utils.getTodayDate(), so a new day empties it without any explicit clear.
     */
    public static final String SDK_SKIP_TODAY_NOTIFICATION_DATE = "sdk_skip_today_notification_date";
    public static final String SDK_TODAY_FCM_PUSH_NOTIFICATION_DATE = "sdk_today_fcm_push_notification_date";
    public static final String SDK_LAST_NOTIFICATION_REQUEST_CODE = "sdk_last_notification_request_code";
    public static final String SDK_NOTIFICATION_REQUEST_CODES = "sdk_notification_request_codes";
    public static final String SDK_SKIP_TODAY_NOTIFICATION_IDS = "sdk_skip_today_notification_ids";
    public static final String SDK_TODAY_FCM_PUSH_NOTIFICATION_IDS = "sdk_today_fcm_push_notification_ids";

    // 本地缓存加密密钥
    static final String AES_SECRET_KEY = "YOUR_AES_SECRET_KEY";


    public void saveNotificationConfig(Context context,String data){
        saveString(context,SDK_NOTIFICATION_CONFIG,data);
    }
    public void cleanNotificationConfig(Context context) {
        SharedPreferencesUtils.getInstance(context).clear(SDK_NOTIFICATION_CONFIG);
    }


    /**
     * Decrypts and parses on every call without caching, so callers always see the latest saved
     * string. A missing or empty value yields null rather than an empty config.
     */
    public NotificationConfig GetNotificationConfig(Context context){
        String data = getString(context,SDK_NOTIFICATION_CONFIG);
        if(TextUtils.isEmpty(data)){
            return null;
        }else{
            Gson gson = new Gson();
            return gson.fromJson(data, NotificationConfig.class);
        }
    }

    public void saveSpecialNotificationConfig(Context context,String data){
        saveString(context,SDK_SPECIAL_NOTIFICATION_CONFIG,data);
    }
    public void clearSpecialNotificationConfig(Context context) {
        SharedPreferencesUtils.getInstance(context).clear(SDK_SPECIAL_NOTIFICATION_CONFIG);
    }

    public NotificationConfig getSpecialNotificationConfig(Context context){
        String data = getString(context,SDK_SPECIAL_NOTIFICATION_CONFIG);
        if(TextUtils.isEmpty(data)){
            return null;
        }else{
            Gson gson = new Gson();
            return gson.fromJson(data, NotificationConfig.class);
        }
    }

    /**
     * Scans the main config only. When several alarms share an id, the first one in list order
     * wins.
     */
    public AlarmInfo getAlarmInfo(Context context,int id){
        NotificationConfig config = GetNotificationConfig(context);
        if(config == null) return null;
        if(config.infos == null) return null;
        for (AlarmInfo info : config.infos) {
            if(info.id == id){
                return info;
            }
        }
        return null;
    }
    /**
     * Gathers every message whose notification field matches and returns one at random. For
     * example, with three matches and Math.random() returning 0.7, the index is (int)(2.1) = 2. If
     * the special config is effective but has no match, the search falls through to the main
     * config.
     */
    public MsgInfo getMsgInfo(Context context,int notification){
        NotificationConfig specialNotificationConfig = getSpecialNotificationConfig(context);
        if (isSpecialConfigEffective(specialNotificationConfig)){
            if(specialNotificationConfig.messages != null){
                List<MsgInfo> msgInfos = new ArrayList<>();
                for (MsgInfo info:specialNotificationConfig.messages) {
                    if (info.notification == notification){
                        msgInfos.add(info);
                    }
                }
                if(!msgInfos.isEmpty()){
                    return msgInfos.get((int)(Math.random() * msgInfos.size()));
                }
            }
        }

        NotificationConfig config = GetNotificationConfig(context);
        if(config == null) return null;
        if(config.messages == null) return null;
        List<MsgInfo> msgInfos = new ArrayList<>();
        for (MsgInfo info:config.messages) {
            if (info.notification == notification){
                msgInfos.add(info);
            }
        }
        if(msgInfos.isEmpty()){
            return null;
        }else{
            return msgInfos.get((int)(Math.random() * msgInfos.size()));
        }
    }

    /**
     * A null config is never effective, and an empty effectDate makes it effective at once.
     * Otherwise today's short date must compare equal to or greater than effectDate. The
     * comparison is string order, so it follows date order only when both strings use the same
     * fixed-width layout as Utils.getTodayDateShort.
     */
    public boolean isSpecialConfigEffective(NotificationConfig specialNotificationConfig) {
        if(specialNotificationConfig == null){
            return false;
        }
        if(TextUtils.isEmpty(specialNotificationConfig.effectDate)){
            return true;
        }
        String todayDate = Utils.getTodayDateShort();
        int compareResult = todayDate.compareTo(specialNotificationConfig.effectDate);
        return compareResult >= 0;
    }

    public MsgInfo getFullScreenMsgInfo(Context context,int notification){
        NotificationConfig specialNotificationConfig = getSpecialNotificationConfig(context);
        // As in getMsgInfo, the special config is used only once it is effective.
        if (isSpecialConfigEffective(specialNotificationConfig)){
            // Same selection as getMsgInfo, but drawn from the fullscreen lists instead of
            // messages.
            if(specialNotificationConfig.fullscreen != null){
                List<MsgInfo> fullscreenInfos = new ArrayList<>();
                for (MsgInfo info:specialNotificationConfig.fullscreen) {
                    if (info.notification == notification){
                        fullscreenInfos.add(info);
                    }
                }
                if(!fullscreenInfos.isEmpty()){
                    return fullscreenInfos.get((int)(Math.random() * fullscreenInfos.size()));
                }
            }
        }

        NotificationConfig config = GetNotificationConfig(context);
        if(config == null) return null;
        if(config.fullscreen == null) return null;

        List<MsgInfo> fullscreenInfos = new ArrayList<>();
        for (MsgInfo info:config.fullscreen) {
            if (info.notification == notification){
                fullscreenInfos.add(info);
            }
        }
        if(fullscreenInfos.isEmpty()){
            return null;
        }else{
            return fullscreenInfos.get((int)(Math.random() * fullscreenInfos.size()));
        }
    }

    /**
     * Needs an exact match on both the notification and the id. It ignores the special config and
     * involves no randomness.
     */
    public MsgInfo getMsgInfo(Context context,int notification,int id){
        NotificationConfig config = GetNotificationConfig(context);
        if(config == null) return null;
        if(config.messages == null) return null;
        for (MsgInfo info:config.messages) {
            if (info.notification == notification && info.id == id){
                return info;
            }
        }
        return null;
    }
    /**
     * The counter defaults to this value and is incremented before use, so the first code ever
     * issued is 8193.
     */
    private static final int REQUEST_CODE_START = 8192;
    
    /**
     * 根据 notificationId，确保 requestCode 唯一
     */
    public int getNotificationRequestCode(Context context,int notificationId){
        // 先取缓存
        String requestCodesJson = getString(context, SDK_NOTIFICATION_REQUEST_CODES);
        // Gson reads the JSON object's string keys back as Integer because of the TypeToken, so
        // containsKey with an int id matches stored entries.
        Map<Integer, Integer> requestCodeMap = new HashMap<>();
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(requestCodesJson)) {
            Map<Integer, Integer> map = gson.fromJson(requestCodesJson, new TypeToken<Map<Integer, Integer>>() {}.getType());
            if (map != null && map.size() > 0) {
                requestCodeMap.putAll(map);
            }
        }
        // Reusing the stored code means repeated calls for one notification id always return the
        // same request code.
        if (!requestCodeMap.isEmpty() && requestCodeMap.containsKey(notificationId)) {
            return requestCodeMap.get(notificationId);
        }
        // 否则生成新的
        int lastRequestCode = SharedPreferencesUtils.getInstance(context).get(SDK_LAST_NOTIFICATION_REQUEST_CODE, REQUEST_CODE_START);
        // For example, the first unseen id gets 8193 and the next unseen id gets 8194, while a
        // seen id returns its stored value above.
        int newRequestCode = lastRequestCode + 1;
        requestCodeMap.put(notificationId,newRequestCode);
        saveString(context,SDK_NOTIFICATION_REQUEST_CODES,gson.toJson(requestCodeMap));
        // The counter is saved as a plain int through SharedPreferencesUtils, not encrypted
        // through saveString like the map.
        SharedPreferencesUtils.getInstance(context).save(SDK_LAST_NOTIFICATION_REQUEST_CODE,newRequestCode);
        return newRequestCode;
    }
    /**
     * 判断是否可设置闹钟，跳过屏蔽和fcm推过的闹钟
     */
    public boolean checkCanPushAlarm(Context context,AlarmInfo alarmInfo){
        // An alarm is refused when its id is in today's skip list or today's FCM-push list. Lists
        // written on an earlier date read as empty, so a refusal lasts only for the day it was
        // recorded.
        List<Integer> alarmIdsSkip = getTodaySkipIds(context);
        if(!alarmIdsSkip.isEmpty()){
            if(alarmIdsSkip.contains(alarmInfo.id)){
                return false;
            }
        }
        List<Integer> alarmIdsPush = getTodayFCMPushIds(context);
        if(!alarmIdsPush.isEmpty() && alarmIdsPush.contains(alarmInfo.id)){
            return false;
        }else{
            return true;
        }
    }
    /**
     * 添加屏蔽闹钟
     */
    public void addSkipAlarm(Context context,int alarmId){
        // Read-modify-write: when the stored date is not today, the old list is dropped and the
        // new list starts with this id. Adding the same id twice stores it twice, which contains
        // checks tolerate.
        String ids = getString(context,SDK_SKIP_TODAY_NOTIFICATION_IDS);
        String date = getString(context,SDK_SKIP_TODAY_NOTIFICATION_DATE);
        String today = Utils.getTodayDate();
        Gson gson = new Gson();
        List<Integer> skipIds = new ArrayList<>();
        if(today.equals(date) && !TextUtils.isEmpty(ids)){
            List<Integer> skipCodes = gson.fromJson(ids, new TypeToken<List<Integer>>() {}.getType());
            if(skipCodes != null && !skipCodes.isEmpty()){
                skipIds.addAll(skipCodes);
            }
        }
        skipIds.add(alarmId);
        saveString(context,SDK_SKIP_TODAY_NOTIFICATION_IDS,gson.toJson(skipIds));
        // The date is rewritten on every call, so the whole list stays tied to the day of the
        // latest addition.
        saveString(context,SDK_SKIP_TODAY_NOTIFICATION_DATE,today);
    }
    /**
     * fcm收到消息添加屏蔽闹钟
     */
    public void addFcmAlarm(Context context,int alarmId){
        // Mirrors addSkipAlarm with the FCM-push keys, keeping the two lists independent so each
        // can block an alarm on its own.
        String ids = getString(context,SDK_TODAY_FCM_PUSH_NOTIFICATION_IDS);
        String date = getString(context,SDK_TODAY_FCM_PUSH_NOTIFICATION_DATE);
        String today = Utils.getTodayDate();
        Gson gson = new Gson();
        List<Integer> pushIds = new ArrayList<>();
        if(today.equals(date) && !TextUtils.isEmpty(ids)){
            List<Integer> skipCodes = gson.fromJson(ids, new TypeToken<List<Integer>>() {}.getType());
            if(skipCodes != null && skipCodes.size() > 0){
                pushIds.addAll(skipCodes);
            }
        }
        pushIds.add(alarmId);
        saveString(context,SDK_TODAY_FCM_PUSH_NOTIFICATION_IDS,gson.toJson(pushIds));
        saveString(context,SDK_TODAY_FCM_PUSH_NOTIFICATION_DATE,today);
    }

    /**
     * Always returns a list, empty when nothing is stored or the date is stale, so
     * checkCanPushAlarm can call contains without a null check.
     */
    private List<Integer> getTodaySkipIds(Context context){
        String ids = getString(context,SDK_SKIP_TODAY_NOTIFICATION_IDS);
        String date = getString(context,SDK_SKIP_TODAY_NOTIFICATION_DATE);
        String today = Utils.getTodayDate();
        Gson gson = new Gson();
        List<Integer> skipIds = new ArrayList<>();
        if(today.equals(date) && !TextUtils.isEmpty(ids)){
            List<Integer> skipCodes = gson.fromJson(ids, new TypeToken<List<Integer>>() {}.getType());
            if(skipCodes != null && skipCodes.size() > 0){
                skipIds.addAll(skipCodes);
            }
        }
        return skipIds;
    }
    private List<Integer> getTodayFCMPushIds(Context context){
        String ids = getString(context,SDK_TODAY_FCM_PUSH_NOTIFICATION_IDS);
        String date = getString(context,SDK_TODAY_FCM_PUSH_NOTIFICATION_DATE);
        String today = Utils.getTodayDate();
        Gson gson = new Gson();
        List<Integer> pushIds = new ArrayList<>();
        if(today.equals(date) && !TextUtils.isEmpty(ids)){
            List<Integer> skipCodes = gson.fromJson(ids, new TypeToken<List<Integer>>() {}.getType());
            if(skipCodes != null && skipCodes.size() > 0){
                pushIds.addAll(skipCodes);
            }
        }
        return pushIds;
    }
    // region sp
    private static String getString(Context context,String key){
        // A missing key comes back as an empty string and is returned without decrypting. Only
        // non-empty stored text goes through AESEncrypt.decrypt.
        String data = SharedPreferencesUtils.getInstance(context).get(key, "");
        if(TextUtils.isEmpty(data)){
            return data;
        }else{
            return AESEncrypt.decrypt(data, AES_SECRET_KEY);
        }
    }
    private static void saveString(Context context,String key,String value){
        // Every string value, including JSON lists and dates, is encrypted before storage, so each
        // read must go through getString to be usable.
        String encryptStr = AESEncrypt.encrypt(value, AES_SECRET_KEY);
        SharedPreferencesUtils.getInstance(context).save(key,encryptStr);
    }
    // endregion

    private static class UnityNotificationCacheHolder {
        /**
         * Created on the first getInstance call through holder-class initialization, giving every
         * caller the same instance.
         */
        private static UnityNotificationCache cache = new UnityNotificationCache();
    }
    public static UnityNotificationCache getInstance(){
        return UnityNotificationCacheHolder.cache;
    }
}
