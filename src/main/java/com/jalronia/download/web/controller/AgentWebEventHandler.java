package com.jalronia.download.web.controller;

import android.app.Activity;

import com.just.agentweb.AbsAgentWebUIController;

/**
 * The UI that AgentWeb shows for the browser page of the given activity: AgentWeb's error page,
 * messages and permission refusals.
 */
public class AgentWebEventHandler extends AbsAgentWebUIController {

    private final Activity activity;

    public AgentWebEventHandler(Activity activity) {
        this.activity = activity;
    }
}
