/*
 * Has no fields; an instance carries meaning only by its type.
 */
package com.jalronia.download.event;

public class LogoutEvent {

    public LogoutEvent() {
    }
}
