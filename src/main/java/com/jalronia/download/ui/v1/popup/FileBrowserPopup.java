/*
 * Lets the user browse the file system from a start directory in a bottom sheet and open a torrent
 * file found there. loadDirectory fills the list with a "../" row for the parent, then the
 * subfolders, then only files whose extension matches fileFilters. Tapping a folder row, including
 * "../", reloads the list for that path. Tapping a file that TorrentFileHelper accepts as a
 * torrent closes the sheet and opens its info with a magnet URI built from the info hash.
 */
package com.jalronia.download.ui.v1.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.jalronia.download.R;
import com.jalronia.download.api.TorrentFileHelper;
import com.jalronia.download.task.TorrentUtils;
import com.jalronia.download.entity.FileEntity;
import com.jalronia.download.ui.v1.adapter.FileBrowserAdapter;
import com.jalronia.download.util.FileComparator;
import com.jalronia.download.util.FileUtils;
import com.jalronia.download.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileBrowserPopup extends BottomPopupView implements View.OnClickListener {

    private RecyclerView recyclerView;
    private List<FileEntity> fileList=new ArrayList<>();
    private FileBrowserAdapter adapter;

    private String currentPath = "";

    private int selectedIndex;


    private static String TAG = "FileBrowserPopup";

    public FileBrowserPopup(@NonNull Context context,String currentPath){
        super(context);
        this.currentPath = currentPath;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // Must happen before the first loadDirectory call below, which with an empty filter list
        // would show folders and no files.
        fileFilters.add("torrent");

        recyclerView = findViewById(R.id.rv_file_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        //定义文件列表适配器，用于在列表中展示文件或文件夹列表
        adapter = new FileBrowserAdapter(R.layout.item_file_browser, fileList);

        // Row positions index fileList directly; after each successful reload, position 0 is the
        // "../" row.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (position!=0) selectedIndex = position;

                // A file that fails the torrent check does nothing on tap. The "../" row is built
                // while dir is known to be a directory, so its isFile is false and a tap on it
                // takes the else branch and loads the parent.
                if (fileList.get(position).isFile()){

                    if (TorrentFileHelper.isValidTorrentFile(fileList.get(position).getPath(),false)) {
                        // Yes 直接跳
                        dismiss();
                        String infoHash = TorrentUtils.getInfoHashUnsafe(fileList.get(position).getPath());
                        // For example, an info hash "abc123" gives "magnet:?xt=urn:btih:abc123",
                        // and the file path is passed along with the URI.
                        String magnetUri = "magnet:?xt=urn:btih:"+infoHash;
                        TorrentFileHelper.openTorrentInfo(getContext(), magnetUri, fileList.get(position).getPath(),false);
                    }


                }else{
                    loadDirectory(fileList.get(position).getPath(),fileFilters);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        loadDirectory(currentPath,fileFilters);
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    protected void onDismiss() {
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_file_browser;
    }

    @Override
    protected int getMaxHeight() {
        // Uses screen height rather than window height, capped at 90%.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * .9f);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }

    private List<String> fileFilters  = new ArrayList<>();

    /**
     * 列出目录下的文件夹，以及扩展名在 fileExtensions 中的文件
     * @param path
     */
    public void loadDirectory(String path,List<String> fileExtensions) {
        // Null or empty paths, and paths with no parent such as "/", are rejected with a toast and
        // leave the current list unchanged, so "/" itself can never be listed.
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showMessage("文件路径错误");
            return;
        }
        File dir = new File(path);
        if (dir.getParentFile() == null) {
            ToastUtils.showMessage("没有上级目录");
            return;
        }
        // 清空列表
        if (!dir.isDirectory()||!dir.exists()) {
            // 操作错误
        } else {
            // Only an existing directory clears the list. Any other path leaves the old rows in
            // place without a message.
            fileList.clear();
            adapter.notifyDataSetChanged();

            FileEntity backFile = new FileEntity();
            backFile.setName("../");
            backFile.setPath(dir.getParentFile().getPath());
            backFile.setIsFile(!dir.isDirectory());

            adapter.addData(backFile);
            // 添加返回父目录
            // 文件列表不为空

            if (dir.listFiles() != null) {
                // Reached only when listFiles() returned non-null; it returns null when the
                // directory cannot be read. The entries are read again, sorted with
                // FileComparator, and split so folders come before files while each group keeps
                // the sorted order. This local fileList shadows the field and holds raw File
                // objects.
                List<File> folderList = new ArrayList<>();
                List<File> fileList = new ArrayList<>();
                File[] files = new File(path).listFiles();
                Arrays.sort(files, new FileComparator(5));

                for (File file : files) {
                    if (file.isDirectory()) {
                        // 是文件夹
                        folderList.add(file);

                    } else {
                        // 是文件
                        fileList.add(file);
                    }
                }

                for (File file : folderList) {
                    // 文件夹
                    FileEntity folderFile = new FileEntity();

                    folderFile.setIsFile(false);
                    folderFile.setName(file.getName());
                    folderFile.setPath(file.getPath());
                    folderFile.setFile(file);

                    adapter.addData(folderFile);
                }

                // Each file is added once for every filter its FileUtils.getExtension result
                // equals. With only "torrent" in the list, a file with that extension shows once
                // and all others are hidden.
                for(File file:fileList){

                    for (String filter: fileExtensions) {
                        if (FileUtils.getExtension(file.getName()).equals(filter)){
                            // 文件

                            FileEntity fileEntity = new FileEntity();

                            fileEntity.setIsFile(true);
                            fileEntity.setName(file.getName());
                            fileEntity.setPath(file.getPath());
                            fileEntity.setFile(file);

                            adapter.addData(fileEntity);
                        }
                    }

                }
            }
            adapter.notifyDataSetChanged();   // 刷新列表
        }
    }


}
