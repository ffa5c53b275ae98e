// Stand-in for DBFlow 4's FlowLog (com.raizlabs.android.dbflow), which is not served: logs through android.util.Log.
package com.raizlabs.android.dbflow.config;

import android.util.Log;

public class FlowLog {
    private static Level minimumLoggingLevel = Level.E;

    public enum Level {
        V(Log.VERBOSE), D(Log.DEBUG), I(Log.INFO), W(Log.WARN), E(Log.ERROR), WTF(Log.ASSERT);

        final int priority;

        Level(int priority) {
            this.priority = priority;
        }
    }

    public static void setMinimumLoggingLevel(Level level) {
        minimumLoggingLevel = level;
    }

    public static void log(Level level, String message) {
        if (level.ordinal() >= minimumLoggingLevel.ordinal()) {
            Log.println(level.priority, "FlowLog", message);
        }
    }
}
