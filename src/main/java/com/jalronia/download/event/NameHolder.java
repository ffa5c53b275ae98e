/*
 * Wraps one name string set by the constructor and read through getName.
 */
package com.jalronia.download.event;

public class NameHolder {

    private String name;

    public NameHolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
