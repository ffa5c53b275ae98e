/*
 * Bottom popup for choosing a folder as the download directory. It shows the starting path and
 * lists only the subdirectories of currentPath, with a "../" row first. The folder whose path plus
 * "/" equals StorageConfig.getDownloadPath() is marked as selected. Folder rows and the up button
 * move through loadFiles, which also records currentPath. The confirm button opens a dialog that,
 * on confirm, saves currentPath through StorageConfig.setDownloadPath, shows a result toast and
 * calls m().
 */
package com.jalronia.download.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.e4a.runtime.android.E4Aapplication;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.lxj.xpopup.util.XPopupUtils;
import com.jalronia.download.adapter.FileBrowserAdapter;

import core.app.base.config.StorageConfig;
import core.app.base.helper.FileOpenUtils;
import core.app.base.model.FileItem;
import core.app.base.util.FileSizeComparator;
import core.app.base.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectStoragePopup extends BottomPopupView implements View.OnClickListener {

    public RecyclerView recyclerView;
    public FileBrowserAdapter adapter;
    /**
     * Data list handed to the adapter; loadFiles refills it in place.
     */
    public List<FileItem> files = new ArrayList<>();
    /**
     * Starting directory from the constructor, shown in the header text and loaded first.
     */
    public String path = "";
    /**
     * Index of the last clicked row other than 0.
     */
    public int position;
    //当前路径
    public String currentPath = "";
    //确认取消弹窗
    public ConfirmPopupView confirmPopup;

    public SelectStoragePopup(@NonNull Context context, String path) {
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
        return 2131493049;
    }

    @Override
    public void y() {
        super.y();

        //显示当前存储路径
        ((TextView) this.findViewById(2131296860)).setText("当前存储路径：" + path);
        //选择确认按钮
        this.findViewById(2131296802).setOnClickListener(this);
        //向上一级按钮
        this.findViewById(2131296867).setOnClickListener(this);

        recyclerView = this.findViewById(2131296750);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FileBrowserAdapter(2131492980, files);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Clicking the "../" row at index 0 moves up without updating position.
                if (position != 0) {
                    SelectStoragePopup.this.position = position;
                }
                // 判断点击的item为文件夹还是文件；为文件夹时调用loadFiles方法显示当前目录下的文件，为文件时打开文件
                if (!files.get(position).isFile()) {
                    // Descending also updates currentPath, which is the value the confirm button
                    // saves.
                    loadFiles(files.get(position).getPath());
                } else {
                    if (FileOpenUtils.canOpen(files.get(position).getPath())) {
                        m();
                        FileOpenUtils.open(SelectStoragePopup.this.getContext(), E4Aapplication.getInstance().getEngine().resolve(files.get(position).getPath()),files.get(position).getPath());
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The initial load sets currentPath to path unless path is empty or has no parent.
        loadFiles(path);
    }

    @Override
    public void z() {}

    //处理按钮点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case 2131296867:
                // getParent returns null for an empty currentPath or for "/", and loadFiles then
                // only shows the path error toast. Going up from a direct child of "/" passes "/",
                // which loadFiles refuses without changing currentPath.
                loadFiles(new File(currentPath).getParent());
                break;
            case 2131296802:
                //弹出确认对话框
                confirmPopup = (new XPopup.Builder(this.getContext())).setPopupCallback(new XPopupCallback() {
                    @Override
                    public void a(BasePopupView popupView) {
                        // Callback a recolors the dialog's confirm text from a color resource; the
                        // other callbacks are empty, and b returns false.
                        confirmPopup.getConfirmTextView().setTextColor(getResources().getColor(2131099708));
                    }

                    @Override
                    public boolean b(BasePopupView popupView) {
                        return false;
                    }

                    @Override
                    public void c(BasePopupView popupView) {

                    }

                    @Override
                    public void f(BasePopupView popupView) {

                    }

                    @Override
                    public void h(BasePopupView popupView) {

                    }
                }).asConfirm("提示", "确定选择 \"" + currentPath + "\" 为存储路径?", "取消", "确定", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // setDownloadPath reports success as a boolean; on success the toast shows
                        // the value read back from StorageConfig, not currentPath.
                        if (StorageConfig.setDownloadPath(currentPath)) {
                            ToastUtils.show("下载路径更改成功" + StorageConfig.getDownloadPath());
                        } else {
                            ToastUtils.show("下载路径更改失败");
                        }

                        // m() is called whether or not the change succeeded.
                        m();
                    }
                }, null, false);
                confirmPopup.D();
                break;        }
    }

    /**
     * 加载指定目录下的所有文件夹
     */
    public void loadFiles(String dirPath) {

        // A null or empty dirPath only shows a toast and leaves currentPath and the list
        // unchanged.
        if (TextUtils.isEmpty(dirPath)) {
            ToastUtils.show("文件路径错误");
            return;
        }

        File file = new File(dirPath);

        // 判断是否有上级目录
        if (file.getParentFile() == null) {
            // A root such as "/" is refused before currentPath is updated, so the shallowest
            // folder that can be chosen is a direct child of "/".
            ToastUtils.show("没有上级目录");
            return;
        }

        //记录当前目录路径
        currentPath = dirPath;

        // currentPath is already recorded even if dirPath is not an existing directory; in that
        // case the list keeps its old rows.
        if (file.isDirectory() && file.exists()) {
            files.clear();
            adapter.notifyDataSetChanged();

            FileItem fileItem = new FileItem();
            fileItem.setName("../");
            fileItem.setPath(file.getParentFile().getPath());
            fileItem.setIsFile(!file.isDirectory());
            adapter.addData(fileItem);

            // listFiles is null for an unreadable directory, which leaves only the "../" row.
            if (file.listFiles() != null) {
                File[] fileListTemp = new File(dirPath).listFiles();
                Arrays.sort(fileListTemp, new FileSizeComparator(5));
                for (File fileT : fileListTemp) {
                    // Plain files are skipped, so only folders can be chosen.
                    if (fileT.isDirectory()) {
                        FileItem fileItemT = new FileItem();
                        fileItemT.setIsFile(false);
                        fileItemT.setName(fileT.getName());
                        fileItemT.setPath(fileT.getPath());
                        fileItemT.setFile(fileT);
                        // The saved path is compared with a trailing slash added: a folder
                        // "/sdcard/Download" is marked when the saved path is "/sdcard/Download/",
                        // but not when it is "/sdcard/Download".
                        fileItemT.setSelected((fileT.getPath() + "/").equals(StorageConfig.getDownloadPath()));
                        adapter.addData(fileItemT);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}
