package com.jalronia.download.web.client;

import com.just.agentweb.MiddlewareWebChromeBase;

/**
 * The browser's link in AgentWeb's WebChromeClient chain; it hands every call on to the next one.
 */
public class DefaultWebCreator extends MiddlewareWebChromeBase {
}
