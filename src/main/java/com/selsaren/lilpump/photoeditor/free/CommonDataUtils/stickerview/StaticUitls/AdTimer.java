/*
 * A single process-wide deadline on the elapsed-realtime clock, which keeps counting during sleep
 * and ignores wall-clock changes. Before the first startTimer the end time is 0, so the timer
 * reads inactive, and each call replaces the end time.
 */
package com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls;

import android.os.SystemClock;

/**
 * One app-wide timer: active from startTimer until its duration has passed.
 */
public class AdTimer {
    private static long endTime;

    public static void startTimer(long millis) {
        endTime = SystemClock.elapsedRealtime() + millis;
    }

    public static boolean isTimerActive() {
        return SystemClock.elapsedRealtime() < endTime;
    }
}
