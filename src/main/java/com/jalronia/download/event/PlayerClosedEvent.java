package com.jalronia.download.event;

/**
 * Posted when the full-screen player closes.
 */
public class PlayerClosedEvent {
}
