package com.jalronia.download.web.client;

import com.just.agentweb.MiddlewareWebClientBase;

/**
 * The browser's link in AgentWeb's WebViewClient chain; subclasses decide which errors and URL
 * loads go on to the next link (and so to AgentWeb's error page).
 */
public class DefaultWebViewClient extends MiddlewareWebClientBase {

    protected DefaultWebViewClient() {
    }
}
