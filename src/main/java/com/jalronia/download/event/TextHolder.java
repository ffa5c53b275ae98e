/*
 * Wraps one text string set by the constructor and read through getText.
 */
package com.jalronia.download.event;

public class TextHolder {

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    private String text;

}
