/*
 * Carries a source together with either a message or a url, search result and enabled flag,
 * depending on which constructor is used.
 */
package com.jalronia.download.event;

import com.jalronia.download.api.CloudApi;

public class TaskInfo {

    private String url;
    private boolean enabled = false;
    private CloudApi.SearchResultBase target;
    private CloudApi.SourceType source;
    private String message = "";

    public TaskInfo(CloudApi.SourceType sourceType, String message) {
        this.source = sourceType;
        this.message = message;
    }

    public TaskInfo(String url, CloudApi.SourceType source, CloudApi.SearchResultBase target, boolean enabled) {
        this.url = url;
        this.source = source;
        this.target = target;
        this.enabled = enabled;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public CloudApi.SearchResultBase getTarget() {
        return target;
    }

    public CloudApi.SourceType getSource() {
        return source;
    }

    /**
     * Two-argument instances are never ready, since enabled stays false and target null;
     * four-argument ones need enabled set and a non-null target.
     */
    public boolean isReady() {
        return enabled && target != null;
    }

}
