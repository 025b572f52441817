/*
 * Decides whether the seven-day gap between rating prompts has passed.
 */
package com.telbeza.lonestar.utils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    /** Days between two rating prompts. */
    private static final long RATING_INTERVAL_DAYS = 7;

    public static boolean isIntervalElapsed(long lastPromptTime, Date now) {
        // With lastPromptTime at its default of 0, any current date passes.
        return now.getTime() - lastPromptTime >= TimeUnit.DAYS.toMillis(RATING_INTERVAL_DAYS);
    }
}
