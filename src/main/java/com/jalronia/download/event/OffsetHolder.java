/*
 * Wraps one int offset set by the constructor and read through getOffset.
 */
package com.jalronia.download.event;

public class OffsetHolder {

    public OffsetHolder(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    private int offset;

}
