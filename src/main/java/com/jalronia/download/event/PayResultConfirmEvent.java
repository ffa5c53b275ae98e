package com.jalronia.download.event;

/**
 * Posted when the user confirms on the pay result popup that the payment is done.
 */
public class PayResultConfirmEvent {
}
