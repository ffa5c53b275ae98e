// Stand-in for AgentWeb (com.just.agentweb, not served): loads pages into AgentWeb's WebView.
package com.just.agentweb;

public interface IUrlLoader {

    void loadUrl(String url);

    void reload();
}
