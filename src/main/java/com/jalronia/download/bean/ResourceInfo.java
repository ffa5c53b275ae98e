/*
 * Holds the request details for one resource: cookie, referer, title, token, password, an
 * identifier and which of two engine kinds handles it. It is a plain mutable bean with no checks,
 * so every field stays null until its setter runs.
 */
package com.jalronia.download.bean;

public class ResourceInfo {

    private String uuid;
    private String cookie;
    private String referer;
    private String title;
    private EngineType engine;
    private String token;
    private String password;

    public String getReferer() {
        return referer;
    }

    public EngineType getEngine() {
        return engine;
    }

    public String getTitle() {
        return title;
    }

    public String getCookie() {
        return cookie;
    }

    public String getUuid() {
        return uuid;
    }

    public String getToken() {
        return token;
    }

    public String getPassword() {
        return password;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setEngine(EngineType engine) {
        this.engine = engine;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * getEngine returns null until setEngine is called, and a Java switch on a null enum throws
     * NullPointerException, so callers switching on it must check for null first.
     */
    public enum EngineType {
        FLASH, THUNDER
    }
}
