/*
 * Wraps one label string set by the constructor and read through getLabel.
 */
package com.jalronia.download.event;

public class LabelHolder {

    public LabelHolder(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    private String label;

}
