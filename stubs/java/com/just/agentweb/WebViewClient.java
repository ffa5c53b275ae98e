// Stand-in for AgentWeb (com.just.agentweb, not served): the page's own WebViewClient, first in
// AgentWeb's client chain.
package com.just.agentweb;

public class WebViewClient extends MiddlewareWebClientBase {

    public WebViewClient() {
    }
}
