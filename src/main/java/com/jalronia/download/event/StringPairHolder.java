/*
 * Holds two strings in constructor order, returned by getFirst and getSecond; neither can change
 * after construction.
 */
package com.jalronia.download.event;

public class StringPairHolder {

    private String first;
    private String second;

    public StringPairHolder(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
