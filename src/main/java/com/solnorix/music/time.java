/*
 * Formats seconds as mm:ss with hours dropped, so 3725 gives 02:05.
 */
package com.solnorix.music;

public class time {
    public static String time(int seconds) {
        int minutes = (seconds / 60) % 60;
        int secs = seconds % 60;

        String minuteStr = (minutes < 10 ? "0" + minutes : minutes + "");
        return minuteStr + ":" + (secs > 9 ? secs : "0" + secs);
    }
}
