// Stand-in for AgentWeb (com.just.agentweb, not served): asked before AgentWeb requests permissions
// for a page; returning true takes the request over.
package com.just.agentweb;

public interface PermissionInterceptor {

    boolean intercept(String url, String[] permissions, String action);
}
