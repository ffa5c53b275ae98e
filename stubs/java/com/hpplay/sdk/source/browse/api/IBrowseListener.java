/*
 * Stand-in for the Lelink casting SDK's IBrowseListener (com.hpplay.sdk.source.browse.api, not
 * served). State 1 reports the devices found.
 */
package com.hpplay.sdk.source.browse.api;

import java.util.List;

public interface IBrowseListener {
    void onBrowse(int state, List<LelinkServiceInfo> list);
}
