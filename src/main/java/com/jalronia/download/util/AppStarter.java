/*
 * Defines a static start entry point that takes a Context and does nothing.
 */
package com.jalronia.download.util;

import android.content.Context;

public class AppStarter {
    public static void start(Context baseContext) {
    }
}
