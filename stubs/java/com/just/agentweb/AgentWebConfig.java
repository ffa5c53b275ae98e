// Stand-in for AgentWeb (com.just.agentweb, not served): global WebView switches.
package com.just.agentweb;

import android.webkit.WebView;

public class AgentWebConfig {

    public static void debug() {
        WebView.setWebContentsDebuggingEnabled(true);
    }
}
