package com.jalronia.download.bean;

/**
 * What the player is given: the title to show and the address to play.
 */
public class PlayInfo {
    private final String name;
    private final String playUrl;

    public PlayInfo(String name, String playUrl) {
        this.name = name;
        this.playUrl = playUrl;
    }

    public String getName() {
        return name;
    }

    public String getPlayUrl() {
        return playUrl;
    }
}
