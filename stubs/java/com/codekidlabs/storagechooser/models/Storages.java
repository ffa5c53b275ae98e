// Stand-in for StorageChooser (com.codekidlabs.storagechooser, not served): one storage volume.
package com.codekidlabs.storagechooser.models;

public class Storages {

    private final String storageTitle;
    private final String storagePath;

    public Storages(String storageTitle, String storagePath) {
        this.storageTitle = storageTitle;
        this.storagePath = storagePath;
    }

    public String getStorageTitle() {
        return storageTitle;
    }

    public String getStoragePath() {
        return storagePath;
    }
}
