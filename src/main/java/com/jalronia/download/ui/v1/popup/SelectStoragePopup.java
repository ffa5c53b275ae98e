/*
 * Lets the user pick a download directory in a bottom sheet by walking folders and confirming the
 * one being shown. listDirectories lists only subfolders after a "../" row, records the shown path
 * in currentDir, and marks the folder matching AppConfig.getDownloadPath(). Row taps and the back
 * button both call it again to move down or up. The choice button opens a confirm dialog for
 * currentDir; on confirm it calls AppConfig.setDownloadPath, reports the outcome in a toast and
 * closes the sheet. currentDir is the state shared by listing, the back button and the confirm
 * action.
 */
package com.jalronia.download.ui.v1.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.lxj.xpopup.util.XPopupUtils;
import com.jalronia.download.R;
import com.jalronia.download.api.TorrentFileHelper;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.task.TorrentUtils;
import com.jalronia.download.entity.FileEntity;
import com.jalronia.download.ui.v1.adapter.FileBrowserAdapter;
import com.jalronia.download.util.FileComparator;
import com.jalronia.download.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectStoragePopup extends BottomPopupView implements View.OnClickListener {

    private RecyclerView recyclerView;
    private List<FileEntity> fileList=new ArrayList<>();
    private FileBrowserAdapter adapter;

    private String currentPath = "";

    private int selectedIndex;

    public SelectStoragePopup(@NonNull Context context, String currentPath){
        super(context);
        this.currentPath = currentPath;
    }

    @Override
    protected void onCreate() {
        super.onCreate();


        TextView tvPath = findViewById(R.id.tv_path);
        // The label is set once from the constructor path and is not updated as the user
        // navigates.
        tvPath.setText( "当前存储路径：" + currentPath);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_choice).setOnClickListener(this);

        recyclerView = findViewById(R.id.rv_file_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        //定义文件列表适配器，用于在列表中展示文件或文件夹列表
        adapter = new FileBrowserAdapter(R.layout.item_file_browser, fileList);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Every row listDirectories builds is a subfolder or the "../" row, whose isFile
                // is false because the shown path is a directory, so a tap reloads the list for
                // that row's path.
                if (position!=0) selectedIndex = position;

                if (fileList.get(position).isFile()){

                    if (TorrentFileHelper.isValidTorrentFile(fileList.get(position).getPath(),false)) {
                        // Yes 直接跳
                        dismiss();
                        String infoHash = TorrentUtils.getInfoHashUnsafe(fileList.get(position).getPath());
                        TorrentFileHelper.openTorrentInfo(getContext(), infoHash, fileList.get(position).getPath(),false);
                    }


                }else{
                    listDirectories(fileList.get(position).getPath());
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // This first listing sets currentDir, which stays empty until a call gets past the path
        // checks.
        listDirectories(currentPath);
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
        return R.layout.popup_select_storage;
    }

    @Override
    protected int getMaxHeight() {
        return (int) (XPopupUtils.getScreenHeight(getContext()) * .9f);
    }

    /**
     * Last path passed to listDirectories that had a parent. It is set before the directory check,
     * so a path that does not exist still becomes the target of back and choice.
     */
    String currentDir = "";

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Moves to the parent of currentDir. From "/storage" the parent "/" has no parent and
            // is rejected with a toast. If currentDir is still empty, getParent() returns null and
            // the empty-path toast appears.
            case R.id.iv_back:{
               //点击返回上一级处理事件
               listDirectories(new File(currentDir).getParent());
               break;
            }
            case R.id.tv_choice:{
                XPopup.Builder aBuilder = new XPopup.Builder(getContext());
                aBuilder.setPopupCallback(new XPopupCallback() {
                    @Override
                    public void beforeShow(BasePopupView pop) {
                        // Runs during show(), after confirmPopup has been assigned below, so the
                        // field is set by the time it is read here.
                        confirmPopup.getConfirmTextView().setTextColor(
                                getResources().getColor(R.color.color_low_blue));
                    }

                    @Override
                    public void onDismiss(BasePopupView pop) {

                    }

                    @Override
                    public void onShow(BasePopupView pop) {

                    }

                    @Override
                    public void onCreated(BasePopupView pop) {

                    }

                    @Override
                    public boolean onBackPressed(BasePopupView pop) {
                        return false;
                    }
                });


                // The confirm action reads currentDir when it is tapped, the same path the dialog
                // text names.
                confirmPopup = aBuilder.asConfirm("提示", "确定选择 \"" +currentDir + "\" 为存储路径?",
                        "取消", "确定",
                        new OnConfirmListener() {
                            // On success the toast shows the path AppConfig reports after the
                            // change. dismiss() here closes the storage sheet whether or not the
                            // change succeeded.
                            @Override
                            public void onConfirm() {
                                // 确定
                                if (AppConfig.setDownloadPath(currentDir)){
                                    ToastUtils.showMessage("下载路径更改成功"+AppConfig.getDownloadPath());
                                }else{
                                    ToastUtils.showMessage("下载路径更改失败");
                                }
                                dismiss();
                            }
                        }, null, false);

                confirmPopup.show();

                break;
            }
        }
    }

    /**
     * Holds the most recent confirm dialog; each choice tap replaces it.
     */
    private ConfirmPopupView confirmPopup;

    /**
     * 列出目录下的文件夹，并标记当前的下载路径
     * @param path
     */
    public void listDirectories(String path) {
        // Null or empty paths, and paths without a parent such as "/", are rejected with a toast
        // before currentDir changes.
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showMessage("文件路径错误");
            return;
        }
        File dir = new File(path);
        if (dir.getParentFile() == null) {
            ToastUtils.showMessage("没有上级目录");
            return;
        }
        currentDir = path;

        // 清空列表
        if (dir.isDirectory()&&dir.exists()) {
            // Only an existing directory clears and refills the list; otherwise the old rows stay
            // while currentDir already points at the new path.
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

                // Reached only when listFiles() is non-null, since it returns null for a directory
                // that cannot be read. The entries are sorted with FileComparator, and plain files
                // are skipped.
                File[] files = new File(path).listFiles();
                Arrays.sort(files, new FileComparator(5));

                for (File file : files) {
                    if (file.isDirectory()) {
                        // 是文件夹

                        FileEntity folderFile = new FileEntity();

                        folderFile.setIsFile(false);
                        folderFile.setName(file.getName());
                        folderFile.setPath(file.getPath());
                        folderFile.setFile(file);
                        // The download path is compared with a trailing slash added, so
                        // "/sdcard/Download" is marked only when AppConfig.getDownloadPath()
                        // returns "/sdcard/Download/".
                        folderFile.setSelected((file.getPath() + "/").equals(AppConfig.getDownloadPath()));

                        adapter.addData(folderFile);

                    }
                }


                adapter.notifyDataSetChanged();   // 刷新列表
            }
        }
    }

}
