package com.jalronia.download.event;

/**
 * Asks an open pay result popup to close.
 */
public class DismissPayResultEvent {
}
