/*
 * Mutable holder for one alarm's time of day, message and level ids, plus one-shot, noon and night
 * flags.
 */
package com.fenvidor.block.puzzle.free.relax.helper.notify;

public class DailyAlarmInfo {
    public int id;
    public int level;
    public int msgId;
    public int day;
    public int hour;
    public int minute;
    public int version;
    public String eventSuffix;
    public boolean once; //only once alarm
    public boolean isNoon;
    public boolean isNight;
}
