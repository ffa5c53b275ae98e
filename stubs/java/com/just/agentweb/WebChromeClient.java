// Stand-in for AgentWeb (com.just.agentweb, not served): the page's own WebChromeClient, first in
// AgentWeb's chrome chain.
package com.just.agentweb;

public class WebChromeClient extends MiddlewareWebChromeBase {

    public WebChromeClient() {
    }
}
