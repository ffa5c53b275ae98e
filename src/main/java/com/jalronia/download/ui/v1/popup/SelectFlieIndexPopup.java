/*
 * Shows a centered dialog listing the sub-files of a torrent and lets the user start online
 * playback of one of them. onCreate builds the adapter and then calls loadSubFiles, which reads
 * TorrentInfo from torrentPath and turns each sub-file into a FileItem. A tap on a row's play view
 * builds a per-file player directory and URL and creates a task bean with TaskLauncher. The bean
 * is registered with TaskManager as a temp task unless one already exists, and then TaskLauncher's
 * loading popup is shown.
 */
package com.jalronia.download.ui.v1.popup;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.norvetra.download.util.FileSizeFormatter;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.jalronia.download.R;
import com.jalronia.download.api.LexiconFilter;
import com.jalronia.download.bean.DownloadTask2;
import com.jalronia.download.bean.FileItem;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.task.TaskLauncher;
import com.jalronia.download.task.TaskManager;
import com.jalronia.download.ui.v1.adapter.SelectFileIndexAdapter;
import com.jalronia.download.util.FileUtils;
import com.jalronia.download.util.HashUtils;
import com.jalronia.download.util.ToastUtils;
import com.xunlei.downloadlib.parameter.TorrentFileInfo;
import com.xunlei.downloadlib.parameter.TorrentInfo;

public class SelectFlieIndexPopup extends CenterPopupView {
    private String taskUrl;
    private String torrentPath;
    private SelectFileIndexAdapter adapter;

    public SelectFlieIndexPopup(@NonNull Context context, String taskUrl, String torrentPath){
        super(context);
        this.taskUrl = taskUrl;
        this.torrentPath = torrentPath;
    }

    /**
     * Needs adapter to be set, so it must run after onCreate creates it. Items are added in
     * mSubFileInfo order and all start unchecked; the file index and sub path come straight from
     * each torrent entry.
     */
    private void loadSubFiles(){
        TorrentInfo torrentInfo = TaskLauncher.getTorrentInfo(torrentPath);
        for(int i = 0 ; i < torrentInfo.mSubFileInfo.length; ++i) {
            TorrentFileInfo info = torrentInfo.mSubFileInfo[i];
            FileItem fileItem = new FileItem();
            String fileName = info.mFileName;
            long fileSize = info.mFileSize;
            int fileIndex = info.mFileIndex;
            String subPath = info.mSubPath;

            fileItem.setBlocked(LexiconFilter.isBlocked(fileName));
            fileItem.setName(fileName);
            fileItem.setSize(fileSize);
            fileItem.setChecked(false);
            fileItem.setFileIndex(fileIndex);
            fileItem.setPath(subPath);
            fileItem.setSizeText(FileSizeFormatter.format(fileSize));

            // A blocked name is never selectable; otherwise only names FileUtils.isVideo accepts
            // are. For example, a blocked video and an unblocked non-video file are both
            // unselectable.
            if (fileItem.isBlocked()) {
                fileItem.setSelectable(false);
            } else {
                fileItem.setSelectable(FileUtils.isVideo(fileName));
            }
            fileItem.setMediaType(FileUtils.getFileType(fileName));

            adapter.addData(fileItem);
        }
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // Gives the content area a color_bg_pop background with corner radius 15, built by
        // XPopupUtils.createDrawable.
        findViewById(R.id.llayout_content).setBackground(XPopupUtils.createDrawable(getResources().getColor(R.color.color_bg_pop),15));

        RecyclerView recyclerView = findViewById(R.id.rv_file_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SelectFileIndexAdapter(R.layout.item_select_file_index);
        // Only the play view is registered, so the child click listener fires only for it.
        adapter.addChildClickViewIds(R.id.xuanzhong_play);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // The item is read through SelectFlieIndexPopup.this.adapter because the
                // listener's raw adapter parameter shadows the field.
                if (view.getId() == R.id.xuanzhong_play) {
                    // 播放

                    String fileName = SelectFlieIndexPopup.this.adapter.getData().get(position).getName();
                    int fileIndex  = SelectFlieIndexPopup.this.adapter.getData().get(position).getFileIndex();
                    // The player directory nests the decoded hash and the file index under
                    // AppConfig.playerDir. With playerDir "/p/", hash "abc" and index 2 it is
                    // "/p/abc/2/", and the player URL is made from that directory plus the file
                    // name.
                    String path = AppConfig.playerDir + HashUtils.extractHashDecoded(torrentPath) + "/" + fileIndex + "/";
                    String playUrl = TaskLauncher.getPlayerUrl(path + fileName);

                    DownloadTask2 taskBean = TaskLauncher.createTaskBean(taskUrl, fileName, torrentPath, path, fileIndex);

                    // If the bean is already a temp task, it is not added again. Otherwise an
                    // addTempTask result of -1 means it was not added, and the user gets a retry
                    // toast instead of the loading popup. On both success paths the player URL is
                    // set before showLoadingPopup receives the bean.
                    if (TaskManager.getInstance().isTempTask(taskBean)) {
                        // 存在　不调度
                        taskBean.setPlayerUrl(playUrl);
                        TaskLauncher.showLoadingPopup(getContext(), taskBean);
                    } else {
                        // 不存在　调用调度
                        if (TaskManager.getInstance().addTempTask(taskBean) == -1) {
                            ToastUtils.showMessage("在线解析任务添加失败，请重试");
                        } else {
                            taskBean.setPlayerUrl(playUrl);
                            TaskLauncher.showLoadingPopup(getContext(), taskBean);
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);

        loadSubFiles();
    }

    @Override
    protected int getMaxHeight() {
        return (int) (XPopupUtils.getWindowHeight(getContext()) * .9f);
    }

    @Override
    protected int getMaxWidth() {
        // Width cap is 90% of XPopupUtils.getWindowWidth, matching the height rule.
        return (int) (XPopupUtils.getWindowWidth(getContext()) * .9f);
    }
    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_select_file_index;
    }
}
