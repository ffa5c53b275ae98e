// Stand-in for StorageChooser (com.codekidlabs.storagechooser, not served): a working replacement
// built on AlertDialogs. show() lists the storages with their free space; with a custom path the
// user then browses folders (and, for the file picker, the files of the filtered types) and picks
// a folder or file, which goes to the OnSelectListener. It has no memory bar.
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.os.Environment;
import android.text.format.Formatter;

import com.codekidlabs.storagechooser.models.Storages;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageChooser {

    public static final String DIRECTORY_CHOOSER = "dir";
    public static final String FILE_PICKER = "file";

    public interface OnSelectListener {
        void onSelect(String path);
    }

    public interface OnStorageSelectListener {
        void onStorageSelect(Storages storage);
    }

    private final Builder mBuilder;
    private OnSelectListener mOnSelectListener;
    private OnStorageSelectListener mOnStorageSelectListener;

    private StorageChooser(Builder builder) {
        mBuilder = builder;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    public void setOnStorageSelectListener(OnStorageSelectListener onStorageSelectListener) {
        mOnStorageSelectListener = onStorageSelectListener;
    }

    public void show() {
        Activity activity = mBuilder.mActivity;
        final List<Storages> storages = new ArrayList<>();
        storages.add(new Storages(mBuilder.mContent.internalStorageText, Environment.getExternalStorageDirectory().getAbsolutePath()));
        File[] appDirs = activity.getExternalFilesDirs(null);
        for (int i = 1; i < appDirs.length; i++) {
            if (appDirs[i] != null && appDirs[i].getAbsolutePath().contains("/Android/data")) {
                String root = appDirs[i].getAbsolutePath().split("/Android/data")[0];
                storages.add(new Storages(new File(root).getName(), root));
            }
        }
        String[] items = new String[storages.size()];
        for (int i = 0; i < items.length; i++) {
            String free = Formatter.formatFileSize(activity, new File(storages.get(i).getStoragePath()).getUsableSpace());
            items[i] = storages.get(i).getStorageTitle()
                    + (mBuilder.mShowMemoryBar ? "  " + String.format(mBuilder.mContent.freeSpaceText, free) : "");
        }
        new AlertDialog.Builder(activity)
                .setTitle(mBuilder.mContent.overviewHeading)
                .setItems(items, (dialog, which) -> {
                    Storages storage = storages.get(which);
                    if (mOnStorageSelectListener != null) {
                        mOnStorageSelectListener.onStorageSelect(storage);
                    }
                    if (mBuilder.mAllowCustomPath) {
                        browse(new File(storage.getStoragePath()), new File(storage.getStoragePath()));
                    } else {
                        select(storage.getStoragePath());
                    }
                })
                .setNegativeButton(mBuilder.mContent.cancelLabel, null)
                .show();
    }

    private void browse(final File root, final File dir) {
        final boolean filePicker = FILE_PICKER.equals(mBuilder.mType);
        final List<File> entries = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (child.isHidden()) {
                    continue;
                }
                if (child.isDirectory() || (filePicker && accepts(child.getName()))) {
                    entries.add(child);
                }
            }
        }
        final boolean up = !dir.equals(root);
        String[] items = new String[entries.size() + (up ? 1 : 0)];
        int offset = 0;
        if (up) {
            items[offset++] = "..";
        }
        for (File entry : entries) {
            items[offset++] = entry.isDirectory() ? entry.getName() + "/" : entry.getName();
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(mBuilder.mActivity)
                .setTitle(dir.getAbsolutePath())
                .setItems(items, (d, which) -> {
                    if (up && which == 0) {
                        browse(root, dir.getParentFile());
                        return;
                    }
                    File entry = entries.get(which - (up ? 1 : 0));
                    if (entry.isDirectory()) {
                        browse(root, entry);
                    } else {
                        select(entry.getAbsolutePath());
                    }
                })
                .setNegativeButton(mBuilder.mContent.cancelLabel, null);
        if (!filePicker) {
            dialog.setPositiveButton(mBuilder.mContent.selectLabel, (d, which) -> select(dir.getAbsolutePath()));
        }
        dialog.show();
    }

    private boolean accepts(String name) {
        if (mBuilder.mCustomFilter == null) {
            return true;
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 && mBuilder.mCustomFilter.contains(name.substring(dot + 1).toLowerCase());
    }

    private void select(String path) {
        if (mOnSelectListener != null) {
            mOnSelectListener.onSelect(path);
        }
    }

    public static class Builder {
        private Activity mActivity;
        private Content mContent = new Content();
        private boolean mShowMemoryBar;
        private boolean mAllowCustomPath;
        private String mType = DIRECTORY_CHOOSER;
        private List<String> mCustomFilter;

        public Builder withActivity(Activity activity) {
            mActivity = activity;
            return this;
        }

        /** The dialogs are shown on the activity, so the fragment manager is not needed. */
        public Builder withFragmentManager(FragmentManager fragmentManager) {
            return this;
        }

        public Builder withMemoryBar(boolean memoryBarBoolean) {
            mShowMemoryBar = memoryBarBoolean;
            return this;
        }

        /** The overview shows the free space as text, without a bar. */
        public Builder setMemoryBarHeight(float height) {
            return this;
        }

        public Builder withContent(Content content) {
            mContent = content;
            return this;
        }

        public Builder allowCustomPath(boolean allowCustomPath) {
            mAllowCustomPath = allowCustomPath;
            return this;
        }

        public Builder setType(String action) {
            mType = action;
            return this;
        }

        public Builder customFilter(List<String> formats) {
            mCustomFilter = formats;
            return this;
        }

        public StorageChooser build() {
            return new StorageChooser(this);
        }
    }
}
