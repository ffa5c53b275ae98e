/*
 * Stand-in for the Lelink casting SDK's IBindSdkListener (com.hpplay.sdk.source.api, not served).
 */
package com.hpplay.sdk.source.api;

public interface IBindSdkListener {
    void onBindCallback(boolean success);
}
