/*
 * Bottom popup that browses one directory at a time, listing its subfolders and the files whose
 * extension is in filters. y() fills filters, builds the list with an adapter that is given the
 * files list as its data, and loads the starting path. Clicking a folder row, including the "../"
 * row at index 0, reloads through loadFiles. Clicking a file row opens the file when FileOpenUtils
 * allows it. loadFiles rebuilds files in place, and the click handler reads rows from that same
 * list by position.
 */
package com.jalronia.download.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.e4a.runtime.android.E4Aapplication;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.jalronia.download.adapter.FileBrowserAdapter;

import core.app.base.helper.FileOpenUtils;
import core.app.base.model.FileItem;
import core.app.base.util.FileNameUtils;
import core.app.base.util.FileSizeComparator;
import core.app.base.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileBrowserPopup extends BottomPopupView implements View.OnClickListener {

    public RecyclerView recyclerView;
    public FileBrowserAdapter adapter;
    /**
     * Data list handed to the adapter; loadFiles clears it and refills it through adapter.addData,
     * and the click handler indexes it by row position.
     */
    public List<FileItem> files = new ArrayList<>();
    /**
     * Starting directory from the constructor, loaded once y() runs.
     */
    public String path = "";
    /**
     * Index of the last clicked row other than 0; clicks on the "../" row at index 0 never
     * overwrite it.
     */
    public int position;
    // 存放后缀名的 list，如 torrent
    public List<String> filters = new ArrayList<>();

    public FileBrowserPopup(@NonNull Context context, String path) {
        super(context);
        this.path = path;
    }

    @Override
    public void B() {
        super.B();
    }

    @Override
    public int getMaxHeight() {
        return (int) (XPopupUtils.m(getContext()) * 0.9f);
    }

    @Override
    public int getImplLayoutId() {
        return 2131493048;
    }

    @Override
    public void y() {
        super.y();

        // Only files whose extension equals an entry here are listed, compared case-sensitively
        // with equals; folders are listed whatever their name.
        filters.add("torrent");
        recyclerView = this.findViewById(2131296750);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FileBrowserAdapter(2131492980, files);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Row 0 is the "../" entry, so clicking it moves up without changing the
                // remembered position.
                if (position != 0) {
                    FileBrowserPopup.this.position = position;
                }
                // 判断点击的item为文件夹还是文件；为文件夹时调用loadFiles方法显示当前目录下的文件，为文件时打开文件
                if (!files.get(position).isFile()) {
                    loadFiles(files.get(position).getPath(), filters);
                } else {
                    // Files FileOpenUtils cannot open are ignored. Otherwise m() is called, and
                    // then both the value getEngine().resolve returns for the path and the raw
                    // path are passed to FileOpenUtils.open.
                    if (FileOpenUtils.canOpen(files.get(position).getPath())) {
                        m();
                        FileOpenUtils.open(FileBrowserPopup.this.getContext(), E4Aapplication.getInstance().getEngine().resolve(files.get(position).getPath()),files.get(position).getPath());
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Initial load; an empty path only shows a toast and leaves the list empty.
        loadFiles(path, filters);
    }

    @Override
    public void z() {}

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * 加载指定目录的所有文件
     */
    public void loadFiles(String dirPath, List<String> fileTypes) {

        // A null or empty dirPath shows an error toast and keeps the current listing.
        if (TextUtils.isEmpty(dirPath)) {
            ToastUtils.show("文件路径错误");
            return;
        }

        File file = new File(dirPath);

        // 判断是否有上级目录
        if (file.getParentFile() == null) {
            // A path with no parent, such as "/", is refused so the "../" row built below always
            // has a parent path to point at; the current listing stays.
            ToastUtils.show("没有上级目录");
            return;
        }

        // Nonexistent paths and plain files fall through silently, leaving the previous listing on
        // screen.
        if (file.isDirectory() && file.exists()) {
            // Clear and notify first so the view drops the old rows before the new ones are added.
            files.clear();
            adapter.notifyDataSetChanged();

            FileItem fileItem = new FileItem();
            fileItem.setName("../");
            fileItem.setPath(file.getParentFile().getPath());
            // This is false here because the branch runs only for directories, so clicking "../"
            // is treated as a folder click and reloads the parent.
            fileItem.setIsFile(!file.isDirectory());
            adapter.addData(fileItem);

            // listFiles returns null when the directory cannot be read, and then only the "../"
            // row is shown.
            if (file.listFiles() != null) {
                ArrayList<File> folderList = new ArrayList<>();
                ArrayList<File> fileList = new ArrayList<>();
                File[] fileListTemp = new File(dirPath).listFiles();
                // Sorting with the FileSizeComparator built from 5 happens before the split, so
                // both the folder group and the file group keep that order.
                Arrays.sort(fileListTemp, new FileSizeComparator(5));
                for (File fileT : fileListTemp) {
                    if (fileT.isDirectory()) {
                        folderList.add(fileT);
                    } else {
                        fileList.add(fileT);
                    }
                }
                // Folders are added before matching files, so the list reads "../", then folders,
                // then files.
                for (File f : folderList) {
                    FileItem fileItemT = new FileItem();
                    fileItemT.setIsFile(false);
                    fileItemT.setName(f.getName());
                    fileItemT.setPath(f.getPath());
                    fileItemT.setFile(f);
                    adapter.addData(fileItemT);
                }
                for (File f : fileList) {
                    // A file is added once for each entry in fileTypes it matches; with
                    // ["torrent"], a.torrent is listed and a.txt is skipped.
                    for (String extension : fileTypes
                    ) {
                        if (FileNameUtils.getExtension(f.getName()).equals(extension)) {
                            FileItem fileItemT = new FileItem();
                            fileItemT.setIsFile(true);
                            fileItemT.setName(f.getName());
                            fileItemT.setPath(f.getPath());
                            fileItemT.setFile(f);
                            adapter.addData(fileItemT);
                        }
                    }
                }

            }
            adapter.notifyDataSetChanged();
        }
    }
}
