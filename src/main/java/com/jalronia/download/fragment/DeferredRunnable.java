/*
 * A Runnable that hands its stored holder to the fragment's dispatchAddFlashTask whenever it runs.
 */
package com.jalronia.download.fragment;

import com.jalronia.download.event.DownloadListHolder;

public final class DeferredRunnable implements Runnable {
    public final DownloadListFragment fragment;
    public DownloadListHolder holder;

    public DeferredRunnable(DownloadListFragment downloadListFragment, DownloadListHolder holder) {
        this.fragment = downloadListFragment;
        this.holder = holder;
    }

    @Override
    public final void run() {
        this.fragment.dispatchAddFlashTask(holder);
    }
}
