/*
 * Wraps one int level; the constructor's argument replaces the field's default of 1.
 */
package com.jalronia.download.event;

public class LevelHolder {

    public LevelHolder(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    private int level = 1;

}
