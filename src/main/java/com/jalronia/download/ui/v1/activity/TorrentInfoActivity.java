/*
 * Lists the files inside a torrent so the user can pick which to download, then hands the picks to
 * TaskCreator. onCreate registers with EventBus before initViews, so a sticky LevelHolder can set
 * engine before initViews derives the magnet link and calls loadTorrentInfo. That method parses
 * the torrent on a worker thread with the parser for engine 0, 1 or 3. It marks each FileItem as
 * blocked, already a task, or checked, and adds them to items, the list CheckListAdapter shares.
 * Row clicks, the select-all toggle and updateUi keep the checked states, the count and the
 * download button in step. The download button then routes by engine to one of three TaskCreator
 * methods.
 */
package com.jalronia.download.ui.v1.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ClickUtils;
import com.jalronia.download.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.bean.DownloadTask;
import com.jalronia.download.bean.DownloadTask2;
import com.jalronia.download.bean.DownloadTask2Adapter;
import com.jalronia.download.bean.DownloadTaskAdapter;
import com.jalronia.download.bean.FileItem;
import com.jalronia.download.bean.TorrentDownloadTask;
import com.jalronia.download.bean.DownloadTask2Adapter;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.event.LevelHolder;
import com.jalronia.download.api.LexiconFilter;
import com.jalronia.download.api.TaskCreator;
import com.jalronia.download.api.TorrentDownloader;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.task.TaskLauncher;
import com.jalronia.download.task.TorrentUtils;
import com.jalronia.download.ui.v1.adapter.CheckListAdapter;
import com.jalronia.download.util.FileUtils;
import com.jalronia.download.util.HashUtils;
import com.norvetra.download.FlashDownloader;
import com.norvetra.download.util.FileSizeFormatter;
import com.norvetra.download.model.FileGroup;
import com.norvetra.download.model.FileInfo;
import com.xunlei.downloadlib.parameter.TorrentFileInfo;
import com.xunlei.downloadlib.parameter.TorrentInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***
 * 解析种子文件页面
 */
public class TorrentInfoActivity extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * Same list object given to CheckListAdapter, so changes here show after a notify call. It is
     * cleared and filled only on the UI thread.
     */
    private List<FileItem> items = new ArrayList<>();
    private CheckListAdapter adapter;

    private TextView countText;
    private Button downloadButton;
    private TextView selectAllView;
    private String tag = TorrentInfoActivity.class.getSimpleName();
    private String torrentPath;
    /**
     * Kept as a field because the popup callback in showTipDialog reads it.
     */
    private ConfirmPopupView confirmPopup;
    private View bannerView;
    /**
     * Selects the parser, the table checked for existing tasks and the TaskCreator method. Values
     * 0, 1 and 3 each have a branch; any other value loads no rows and the download button does
     * nothing. onEngineSelectEvent overwrites it.
     */
    private int engine = 3; // default
    /**
     * Used as the url key when looking up existing tasks and passed to TaskCreator. It comes from
     * the "magnet" extra or is built from the torrent's info hash in initViews.
     */
    private String magnetLink;

    /**
     * 显示温馨提示框
     */
    private void showTipDialog() {
        XPopup.Builder builder = new XPopup.Builder(this);
        builder.setPopupCallback(new XPopupCallback() {
            @Override
            public void beforeShow(BasePopupView popupView) {
                // confirmPopup is already assigned when this runs, because asConfirm returns it
                // before show() triggers beforeShow.
                confirmPopup.getContentTextView().setTextColor(Color.BLACK);
                confirmPopup.getConfirmTextView().setTextColor(getResources().getColor(R.color.colorPrimary));
            }

            @Override
            public void onCreated(BasePopupView popupView) {

            }

            @Override
            public void onShow(BasePopupView popupView) {

            }

            @Override
            public boolean onBackPressed(BasePopupView popupView) {
                return false;
            }

            @Override
            public void onDismiss(BasePopupView popupView) {

            }
        });
        // Confirming hides the banner at once and stores the choice, so initViews hides the banner
        // on later visits. Cancel does nothing.
        confirmPopup = builder.asConfirm("温馨提示", "确定以后不再提示？", "取消", "确定", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                bannerView.setVisibility(View.GONE);
                AppConfig.setShowTip(false);
            }
        }, new com.lxj.xpopup.interfaces.OnCancelListener() {
            @Override
            public void onCancel() {

            }
        }, false);
        confirmPopup.show();
    }

    /**
     * Clears the list and refreshes straight away so old rows disappear while a worker thread
     * parses. Each engine branch builds its rows on that thread, then fills items, refreshes the
     * adapter and counts on the UI thread.
     */
    private void loadTorrentInfo(String torrentPath) {
        TorrentDownloader.printTorrentInfo(torrentPath);

        items.clear();
        adapter.notifyDataSetChanged();
        String msg = "getTorrentInfo Engine " + engine;

        // With engine at 0, 1 or 3 the matching branch starts its own thread. With any other value
        // the list stays empty and updateUi is not called from here.
        if (engine == 1) {
            // flash engine
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Engine 1 parses with FlashDownloader; each FileInfo in the returned group
                    // supplies the name, size, index and path of one file.
                    FileGroup fileGroup = FlashDownloader.parseFiles(torrentPath);
                    final List<FileItem> parsed = new ArrayList<>();
                    for (FileInfo file : fileGroup.files) {
                        FileItem item = new FileItem();
                        String fileName = file.name;
                        long fileSize = file.size;
                        int fileIndex = file.index;
                        String filePath = file.path;

                        // LexiconFilter decides from the file name alone whether the row is
                        // blocked.
                        item.setBlocked(LexiconFilter.isBlocked(fileName));
                        item.setName(fileName);
                        item.setSize(fileSize);

                        // Existence lookup in the engine's own task table, DownloadTask2 for 0 and
                        // DownloadTask for 1, with no lookup for other values. A row with the same
                        // magnet url, file index and name means the file is already a task.
                        if (engine == 0) {
                            // When AppConfig.encodeBase64 is set, the name is compared in
                            // Base64.DEFAULT form, which ends with a newline, so only rows stored
                            // with the same encoding match.
                            List<DownloadTask2> taskList = SQLite.select().from(DownloadTask2.class).where(DownloadTask2Adapter.url.is(magnetLink),
                                    DownloadTask2Adapter.fileIndex.is(fileIndex),
                                    DownloadTask2Adapter.name.is(AppConfig.encodeBase64 ? Base64.encodeToString(fileName.getBytes(), Base64.DEFAULT) : fileName)).queryList();
                            item.setExists(taskList.size() != 0);
                        } else {
                            if (engine == 1) {
                                List<DownloadTask> taskList = SQLite.select()
                                        .from(DownloadTask.class)
                                        .where(DownloadTaskAdapter.url.is(magnetLink),
                                                DownloadTaskAdapter.fileIndex.is(fileIndex),
                                                DownloadTaskAdapter.name.is(AppConfig.encodeBase64 ? Base64.encodeToString(fileName.getBytes(), Base64.DEFAULT) : fileName)
                                        )
                                        .queryList();
                                item.setExists(taskList.size() != 0);
                            } else {
                                item.setExists(false);
                            }
                        }
                        // Every row carries the total file count, e.g. 5 on each row of a
                        // five-file torrent.
                        item.setFileCount(fileGroup.files.size());
                        item.setFileIndex(fileIndex);
                        item.setPath(filePath);
                        item.setSizeText(FileSizeFormatter.format(fileSize));
                        // Blocked rows start unchecked. Other rows start checked if they are
                        // already a task or FileUtils supports the type. An existing row that
                        // starts checked still adds nothing to getSelectedCount.
                        if (item.isBlocked()) {
                            item.setChecked(false);
                        } else {
                            item.setChecked(item.isExists() || FileUtils.isSupportedFile(fileName));
                        }
                        item.setIcon(FileUtils.getFileIcon(fileName));
                        parsed.add(item);
                    }
                    // Rows are built off the UI thread and added in one step here, because items
                    // backs the adapter and the views may only be touched on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            items.addAll(parsed);
                            adapter.notifyDataSetChanged();
                            updateUi();
                        }
                    });
                }
            }).start();
        }

        if (engine == 0) {
            // torrent engine
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Engines 0 and 3 both parse with TaskLauncher.getTorrentInfo; they differ
                    // only in the table checked for existing tasks.
                    TorrentInfo torrentInfo = TaskLauncher.getTorrentInfo(torrentPath);
                    final List<FileItem> parsed = new ArrayList<>();
                    for (int i = 0; i < torrentInfo.mSubFileInfo.length; i++) {
                        TorrentFileInfo file = torrentInfo.mSubFileInfo[i];

                        FileItem item = new FileItem();
                        String fileName = file.mFileName;
                        long fileSize = file.mFileSize;
                        int fileIndex = file.mFileIndex;
                        String filePath = file.mSubPath;

                        item.setBlocked(LexiconFilter.isBlocked(fileName));
                        item.setName(fileName);
                        item.setSize(fileSize);

                        if (engine == 0) {
                            List<DownloadTask2> taskList = SQLite.select().from(DownloadTask2.class).where(DownloadTask2Adapter.url.is(magnetLink),
                                    DownloadTask2Adapter.fileIndex.is(file.mFileIndex),
                                    DownloadTask2Adapter.name.is(AppConfig.encodeBase64 ? Base64.encodeToString(fileName.getBytes(), Base64.DEFAULT) : fileName)).queryList();
                            item.setExists(taskList.size() != 0);
                        } else {
                            if (engine == 1) {
                                List<DownloadTask> taskList = SQLite.select()
                                        .from(DownloadTask.class)
                                        .where(DownloadTaskAdapter.url.is(magnetLink),
                                                DownloadTaskAdapter.fileIndex.is(file.mFileIndex),
                                                DownloadTaskAdapter.name.is(AppConfig.encodeBase64 ? Base64.encodeToString(fileName.getBytes(), Base64.DEFAULT) : fileName)
                                        )
                                        .queryList();
                                item.setExists(taskList.size() != 0);
                            } else {
                                item.setExists(false);
                            }
                        }
                        item.setFileCount(torrentInfo.mSubFileInfo.length);
                        item.setFileIndex(fileIndex);
                        item.setPath(filePath);
                        item.setSizeText(FileSizeFormatter.format(fileSize));
                        if (item.isBlocked()) {
                            item.setChecked(false);
                        } else {
                            item.setChecked(item.isExists() || FileUtils.isSupportedFile(fileName));
                        }
                        item.setIcon(FileUtils.getFileIcon(fileName));
                        parsed.add(item);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            items.addAll(parsed);
                            adapter.notifyDataSetChanged();
                            updateUi();
                        }
                    });
                }
            }).start();
        }

        if (engine == 3) {
            // pytorrent engine
            new Thread(new Runnable() {
                @Override
                public void run() {
                    TorrentInfo torrentInfo = TaskLauncher.getTorrentInfo(torrentPath);
                    final List<FileItem> parsed = new ArrayList<>();
                    for (int i = 0; i < torrentInfo.mSubFileInfo.length; i++) {
                        TorrentFileInfo file = torrentInfo.mSubFileInfo[i];

                        FileItem item = new FileItem();
                        String fileName = file.mFileName;
                        long fileSize = file.mFileSize;
                        int fileIndex = file.mFileIndex;
                        String filePath = file.mSubPath;

                        item.setBlocked(LexiconFilter.isBlocked(fileName));
                        item.setName(fileName);
                        item.setSize(fileSize);

                        if (engine == 3) {
                            // Engine 3 looks up TorrentDownloadTask rows by magnet url, file index
                            // and name, with the same Base64 rule as the other branches.
                            List<TorrentDownloadTask> taskList = SQLite.select()
                                    .from(TorrentDownloadTask.class).where(DownloadTask2Adapter.url.is(magnetLink),
                                            DownloadTask2Adapter.fileIndex.is(file.mFileIndex),
                                            DownloadTask2Adapter.name.is(AppConfig.encodeBase64 ? Base64.encodeToString(fileName.getBytes(), Base64.DEFAULT) : fileName)
                                    ).queryList();
                            item.setExists(taskList.size() != 0);
                        } else {
                            item.setExists(false);
                        }
                        item.setFileCount(torrentInfo.mSubFileInfo.length);
                        item.setFileIndex(fileIndex);
                        item.setPath(filePath);
                        item.setSizeText(FileSizeFormatter.format(fileSize));
                        if (item.isBlocked()) {
                            item.setChecked(false);
                        } else {
                            item.setChecked(item.isExists() || FileUtils.isSupportedFile(fileName));
                        }
                        item.setIcon(FileUtils.getFileIcon(fileName));
                        parsed.add(item);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            items.addAll(parsed);
                            adapter.notifyDataSetChanged();
                            updateUi();
                        }
                    });
                }
            }).start();
        }
    }

    // 设置views
    private void initViews() {
        // 温馨提示条幅显示
        bannerView = findViewById(R.id.banner);
        // The banner stays visible until the user confirms the tip dialog, which stores false.
        if (!AppConfig.isShowTip()) {
            bannerView.setVisibility(View.GONE);
        }
        findViewById(R.id.tip).setOnClickListener(this::onTipClick);

        // 确认下载
        downloadButton = findViewById(R.id.download);
        ClickUtils.applyPressedViewScale(downloadButton);
        // 确认下载
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 处理目前已经选择的数据
                int selectedCount = getSelectedCount();
                // Uses the same count as updateUi, so rows that are already tasks never count
                // toward a download.
                if (selectedCount == 0) {
                    showToast("请选择要下载的项目");
                    return;
                }
                // Each engine has its own TaskCreator method. Each receives the whole items list
                // with its checked flags, not only the selected rows.
                if (engine == 1) {
                    TaskCreator.addMagnetTasks(
                            TorrentInfoActivity.this,
                            magnetLink,
                            torrentPath,
                            items
                    );
                }else {
                    if (engine == 0) {
                        TaskCreator.addBtTaskList(
                                TorrentInfoActivity.this,
                                magnetLink,
                                torrentPath,
                                items
                        );
                    }else {
                        if (engine == 3) {
                            TaskCreator.addHttpTaskList(
                                    TorrentInfoActivity.this,
                                    magnetLink,
                                    torrentPath,
                                    items
                            );
                        }
                    }
                }
            }
        });
        // show selected count
        countText = findViewById(R.id.title);

        selectAllView = findViewById(R.id.clear_list);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles: when every selectable row is already checked this unchecks them;
                // otherwise it checks them all.
                selectAll(!isAllSelected());
            }
        });

        // back
        ImageView back = findViewById(R.id.close);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // recycler view
        recyclerView = findViewById(R.id.list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The row's own check button has already drawn its new state, so only the model and counts
        // are updated. A click on the row goes through onItemClick, which first rejects blocked
        // and existing files with a toast.
        adapter = new CheckListAdapter(this, items, new CheckListAdapter.OnItemCheckListener() {
            @Override
            public void onItemCheckedChanged(CompoundButton radioButton, boolean isChecked, int position) {
                items.get(position).setChecked(isChecked);
                updateUi();
            }

            @Override
            public void onItemClick(int position) {
                if (items.get(position).isBlocked()) {
                    showToast("违规资源，禁止解析");
                    return;
                }
                if (items.get(position).isExists()) {
                    showToast("下载任务已存在");
                    return;
                }
                // The flipped state is written to the item, then the whole list is rebound so the
                // checkbox shows it.
                items.get(position).setChecked(!items.get(position).isChecked());
                adapter.notifyDataSetChanged();
                updateUi();
            }
        });
        recyclerView.setAdapter(adapter);

        // 加载参数
        Intent intent = getIntent();
        torrentPath = intent.getStringExtra("torrentPath");

        // With no "magnet" extra, the link is built from the torrent file's info hash, falling
        // back to a hash taken from the path. A hash "abc" gives "magnet:?xt=urn:btih:abc".
        magnetLink = intent.getStringExtra("magnet");
        if(TextUtils.isEmpty(magnetLink)) {
            String infoHash = TorrentUtils.getInfoHashUnsafe(torrentPath);
            if (TextUtils.isEmpty(infoHash)) {
                infoHash = HashUtils.extractHashDecoded(torrentPath);
            }
            magnetLink = "magnet:?xt=urn:btih:" + infoHash;
        }

        if (TextUtils.isEmpty(magnetLink)) {
            // 携带的参数非法
            showToast("magnet illegal.");
        }

        // Called last because it uses adapter, countText and downloadButton, which are all set
        // above.
        loadTorrentInfo(torrentPath);
    }

    private void onTipClick(View view) {
        showTipDialog();
    }

    /**
     * Existing and blocked items keep their checked state.
     */
    public void selectAll(boolean selected ) {
        for(int i = 0; i < items.size(); i++) {
            if (!items.get(i).isExists() && !items.get(i).isBlocked()) {
                items.get(i).setChecked(selected);
            }
        }
        adapter.notifyDataSetChanged();
        updateUi();
    }

    /**
     * Counts checked rows that are not already tasks. With an existing checked row, a new checked
     * row and an unchecked row, it returns 1.
     */
    public int getSelectedCount() {
        int count = 0;
        for(int i = 0; i < items.size(); i++) {
            if (!items.get(i).isExists()) {
                if (items.get(i).isChecked()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Every item but a blocked one is included, existing ones too. An empty list returns true, so
     * the toggle then reads "取消全选".
     */
    public boolean isAllSelected() {
        boolean isAllSelected = true;
        for (int i = 0; i < items.size(); i++) {
            // Stops at the first row that is neither checked nor blocked.
            if (items.get(i).isChecked() || items.get(i).isBlocked()) {
                isAllSelected = true;
            }else {
                isAllSelected = false;
                break;
            }
        }
        return isAllSelected;
    }

    public void updateUi() {
        int selectedCount = getSelectedCount();
        countText.setText("已选择" + selectedCount + "个项目");
        // Zero selections disable the button and paint it grey.
        if (selectedCount == 0) {
            downloadButton.setEnabled(false);
            downloadButton.setBackgroundColor(Color.parseColor("#FF989898"));
        }else {
            downloadButton.setEnabled(true);
            // Context.getColor(int) exists from API 23; older versions parse AppConfig.themeColor
            // instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                downloadButton.setBackgroundColor(getColor(R.color.colorPrimary));
            }else {
                downloadButton.setBackgroundColor(Color.parseColor(AppConfig.themeColor));
            }
        }
        if (isAllSelected()) {
            selectAllView.setText("取消全选");
        }else {
            selectAllView.setText("全选");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_torrent_info);

        // With threadMode POSTING, a sticky LevelHolder that was already posted is delivered
        // inside this register call, on this thread.
        EventBus.getDefault().register(this);
        initViews();

        UserSession.hasVipInfo();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the EventBus.getDefault().register(this) call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * A level that arrives after the list has loaded only changes which TaskCreator method the
     * download button calls; the rows are not reloaded.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onEngineSelectEvent(LevelHolder levelHolder) {
        String msg = "onEngineSelectEvent getEngine " + levelHolder.getLevel();

        engine = levelHolder.getLevel();
    }
}
