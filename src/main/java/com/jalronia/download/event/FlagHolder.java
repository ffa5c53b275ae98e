/*
 * Wraps one boolean fixed by the constructor, which overrides the field's default of true.
 */
package com.jalronia.download.event;

public class FlagHolder {

    public FlagHolder(boolean flag) {
        this.enabled = flag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private boolean enabled = true;

}
