/*
 * Stand-in for the E4A runtime's context helper com.e4a.runtime.上下文操作 (not served): holds
 * the process-wide context that the Application sets at start.
 */
package com.e4a.runtime;

import android.content.Context;

public class 上下文操作 {
    private static Context globalContext;

    public static void 置全局上下文(Context context) {
        globalContext = context;
    }

    public static Context 取全局上下文() {
        return globalContext;
    }
}
