// Stand-in for StorageChooser (com.codekidlabs.storagechooser, not served): the chooser's texts.
package com.codekidlabs.storagechooser;

public class Content {

    String overviewHeading = "";
    String selectLabel = "OK";
    String cancelLabel = "Cancel";
    String internalStorageText = "Internal Storage";
    String freeSpaceText = "%s";

    public void setOverviewHeading(String overviewHeading) {
        this.overviewHeading = overviewHeading;
    }

    public void setSelectLabel(String selectLabel) {
        this.selectLabel = selectLabel;
    }

    public void setCancelLabel(String cancelLabel) {
        this.cancelLabel = cancelLabel;
    }

    public void setInternalStorageText(String internalStorageText) {
        this.internalStorageText = internalStorageText;
    }

    public void setFreeSpaceText(String freeSpaceText) {
        this.freeSpaceText = freeSpaceText;
    }
}
