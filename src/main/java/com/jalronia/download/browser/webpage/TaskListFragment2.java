/*
 * Shows the download task list in a RecyclerView and lets the user act on one task through a
 * bottom menu or on many tasks through a multi-select mode. Tasks enter taskList from
 * TaskLauncher.loadLegacyTaskList on first view creation and from ItemListHolder events. The
 * adapter renders that same list, so every change is followed by a notify call. Start, stop,
 * delete and select-all run on new threads and hand their final refresh back to the main thread. A
 * task's selected flag means its checkbox is shown and its checked flag means it is picked;
 * EventBus registration spans onCreate to onDestroy, and the TaskManager listener spans
 * onCreateView to onDestroyView.
 */
package com.jalronia.download.browser.webpage;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.jalronia.download.base.BaseFragment;
import com.jalronia.download.bean.DownloadTask2;
import com.jalronia.download.bean.TorrentDownloadTask;
import com.jalronia.download.task.TaskLauncher;
import com.jalronia.download.task.TaskManager;
import com.jalronia.download.event.FlagHolder;
import com.jalronia.download.event.IndexHolder;
import com.jalronia.download.event.ItemListHolder;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.api.PopupHelper;
import com.jalronia.download.util.ToastUtils;
import com.jalronia.download.util.ThreadUtils;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.ui.v1.activity.BuyVipActivity;
import com.jalronia.download.ui.v1.activity.LoginActivity;
import com.jalronia.download.ui.v1.activity.QRCodeShareActivity;
import com.jalronia.download.ui.v2.ui.adapter.TaskAdapter;
import com.jalronia.download.ui.v2.ui.widget.BottomListPopupView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implementing TaskManager.TaskListener lets the manager push pause, progress, failure and
 * completion events that trigger redraws.
 */
public class TaskListFragment2 extends BaseFragment
        implements TaskManager.TaskListener {
    private String tag = TaskListFragment2.class.getSimpleName();

    private RelativeLayout multiSelectLayout;
    private TextView cancelButton;
    private TextView selectedCountText;
    private TextView selectAllButton;
    private LinearLayout multiSelectBar;
    private TextView startSelectedButton;
    private TextView stopSelectedButton;
    private TextView deleteSelectedButton;

    private View emptyView;
    private RecyclerView recyclerView;
    private TaskAdapter adapter;
    /**
     * Hold the most recently built confirm popups so that their beforeShow callbacks, which run
     * later, can reach the content and confirm text views to recolor them.
     */
    private ConfirmPopupView deleteConfirmPopup;
    private ConfirmPopupView batchDeleteConfirmPopup;
    /**
     * The only list the adapter renders: initViews hands this same instance to TaskAdapter and the
     * class never reassigns it, so additions and removals here appear after the next notify call.
     * Worker threads in this class also read and write it.
     */
    private List<DownloadTask2> taskList = new ArrayList<>();

    /**
     * Mirrors whether the multi-select header is shown; onItemLongClick flips it and
     * setMultiSelectMode stores the final value.
     */
    private boolean multiSelectMode = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Pairs with unregister in onDestroy; the @Subscribe handlers below receive ItemListHolder
        // and IndexHolder events only between those two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener when the view is torn down stops TaskManager callbacks from
        // reaching this adapter; onCreateView adds the listener again.
        TaskManager.getInstance().removeListener(this);
    }

    /** 异步加载任务列表 */
    public void loadTasksAsync() {
        new Thread(this::loadTasks).start();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(2131492999, null);
        initViews(inflate);
        bindClickListeners();
        // taskList belongs to the fragment instance, not the view, so a recreated view usually
        // finds it already filled, and reloading would append the same tasks twice. If the first
        // load returned nothing, the next view creation tries again.
        if (taskList.isEmpty())
            loadTasksAsync();
        // Added after initViews so the adapter exists before any listener callback calls
        // notifyDataSetChanged.
        TaskManager.getInstance().addListener(this);
        return inflate;
    }

    /** 加载任务列表，非空时追加并刷新UI */
    private void loadTasks() {
        // Runs on the thread started by loadTasksAsync. The TorrentDownloadTask items can go into
        // taskList because they are DownloadTask2 values; a null or empty result leaves both the
        // list and the UI untouched.
        List<TorrentDownloadTask> items = TaskLauncher.loadLegacyTaskList(getContext());
        if (items == null || items.size() == 0) {
            return;
        }
        taskList.addAll(items);
        // The redraw is handed to ThreadUtils.runOnUi because this method runs off the main
        // thread.
        ThreadUtils.runOnUi(this::refreshAdapterAfterLoad);
    }

    /** 在主线程刷新列表 adapter */
    private void refreshAdapterAfterLoad() {
        adapter.notifyDataSetChanged();
    }

    /** 初始化控件与适配器 */
    private void initViews(View view) {
        multiSelectLayout = (RelativeLayout) view.findViewById(2131296948);
        cancelButton = (TextView) view.findViewById(2131296942);
        selectedCountText = (TextView) view.findViewById(2131296943);
        selectAllButton = (TextView) view.findViewById(2131296939);
        multiSelectBar = (LinearLayout) view.findViewById(2131296940);
        startSelectedButton = (TextView) view.findViewById(2131296999);
        stopSelectedButton = (TextView) view.findViewById(2131297016);
        deleteSelectedButton = (TextView) view.findViewById(2131296494);

        emptyView = view.findViewById(2131296551);
        recyclerView = (RecyclerView) view.findViewById(2131296879);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each callback gets an adapter position and reads taskList at that index, so it relies on
        // the adapter showing taskList in order.
        adapter = new TaskAdapter(getContext(), taskList, new TaskAdapter.OnItemActionListener() {
            /** 列表项点击：多选模式下切换选中，否则弹出菜单 */
            @Override
            public void onItemClick(int i) {
                DownloadTask2 downloadTask2 = taskList.get(i);
                downloadTask2.toString();
                // isSelected is the checkbox-visible flag set by setAllTasksChecked. In
                // multi-select mode a tap flips the checked flag and refreshes the counter instead
                // of opening the menu.
                if (downloadTask2.isSelected()) {
                    downloadTask2.setChecked(!downloadTask2.isChecked());
                    adapter.notifyItemChanged(i);
                    updateSelectionUi();
                    return;
                }
                showTaskMenu(taskList.get(i));
            }

            /** 切换多选模式 */
            @Override
            public void onItemLongClick(int i) {
                // Flips the field first and passes the new value on, so a long press enters
                // multi-select mode when it is off and leaves it when it is on.
                multiSelectMode = !multiSelectMode;
                setMultiSelectMode(multiSelectMode, true);
            }

            @Override
            public void onOpenClick(int i) {
                taskList.get(i).openFile(getContext());
            }

            @Override
            public void onToggleClick(int i) {
                // The task's own handleClick acts on the tap; only row i is redrawn afterwards.
                taskList.get(i).handleClick(getContext());
                adapter.notifyItemChanged(i);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /** 判断是否全部选中 */
    private boolean isAllSelected() {
        // An empty list counts as all selected because the loop has nothing to reject;
        // updateSelectionUi and toggleSelectAll both get true in that case.
        List<DownloadTask2> allTasks = taskList;
        for (int i = 0; i < allTasks.size(); i++) {
            if (!allTasks.get(i).isChecked()) {
                return false;
            }
        }
        return true;
    }

    /** 统计已选中的任务数量 */
    private int countSelectedTasks() {
        List<DownloadTask2> allTasks = taskList;
        if (allTasks == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < allTasks.size(); i++) {
            if (allTasks.get(i).isChecked()) {
                count++;
            }
        }
        return count;
    }

    /** 更新多选UI提示信息与全选按钮文本 */
    private void updateSelectionUi() {
        // Example: three tasks with two checked set the text to 已选中2个文件, show the action bar and
        // label the button 全选. With all three checked the button reads 取消全选. With no tasks the bar
        // is hidden and, since isAllSelected is true, the button also reads 取消全选.
        int selectedCount = countSelectedTasks();
        selectedCountText.setText(String.format("已选中%s个文件", selectedCount));
        if (selectedCount == 0) {
            multiSelectBar.setVisibility(View.GONE);
        } else {
            multiSelectBar.setVisibility(View.VISIBLE);
        }
        if (isAllSelected()) {
            selectAllButton.setText("取消全选");
        } else {
            selectAllButton.setText("全选");
        }
    }

    /** 绑定多选操作按钮点击事件 */
    private void bindClickListeners() {
        // Called on each view creation from onCreateView, after initViews has found these buttons.
        cancelButton.setOnClickListener(v -> onCancelMultiSelectClick(v));
        selectAllButton.setOnClickListener(v -> onSelectAllClick(v));
        startSelectedButton.setOnClickListener(v -> onStartSelectedClick(v));
        stopSelectedButton.setOnClickListener(v -> onStopSelectedClick(v));
        deleteSelectedButton.setOnClickListener(v -> onDeleteSelectedClick(v));
    }

    /** 取消多选按钮回调 */
    private void onCancelMultiSelectClick(View v) {
        setMultiSelectMode(false, true);
    }

    /** 全选/取消全选按钮回调 */
    private void onSelectAllClick(View v) {
        toggleSelectAll();
    }

    /** 批量开始按钮回调（新线程执行） */
    private void onStartSelectedClick(View v) {
        // Batch start and stop collect the selection off the main thread; startTasks and stopTasks
        // then start a second thread for the actual work.
        new Thread(this::startSelectedTasks).start();
    }

    /** 批量停止按钮回调（新线程执行） */
    private void onStopSelectedClick(View v) {
        new Thread(this::stopSelectedTasks).start();
    }

    /** 批量删除按钮回调 */
    private void onDeleteSelectedClick(View v) {
        showDeleteSelectedDialog();
    }

    /** 批量开始已选中的任务 */
    private void startSelectedTasks() {
        // getSelectedTasks copies the checked tasks into a new list, so runStartTasks loops over
        // that copy, not taskList.
        List<DownloadTask2> selected = getSelectedTasks();
        startTasks(selected);
    }

    /** 批量停止已选中的任务 */
    private void stopSelectedTasks() {
        List<DownloadTask2> selected = getSelectedTasks();
        stopTasks(selected);
    }

    /** 停止批量任务后的收尾 */
    private void onStopFinished() {
        // Runs on the main thread after every task in the batch has been paused. Leaving
        // multi-select mode here also clears all checks and posts a FlagHolder.
        adapter.notifyDataSetChanged();
        setMultiSelectMode(false, true);
    }

    /** 在主线程刷新删除后的界面 */
    private void refreshAfterDelete() {
        // Queued by deleteTasks after the deleted tasks leave taskList, so the redraw and the exit
        // from multi-select mode see the shortened list.
        adapter.notifyDataSetChanged();
        setMultiSelectMode(false, true);
    }

    /** 展示批量删除确认弹窗 */
    private void showDeleteSelectedDialog() {
        XPopup.Builder builder = new XPopup.Builder(getContext());
        // beforeShow reads batchDeleteConfirmPopup, which asConfirm below assigns before show is
        // called. Calling show before that assignment would leave the field holding an older popup
        // or null.
        builder.setPopupCallback(new XPopupCallback() {
            @Override
            public void beforeShow(BasePopupView basePopupView) {
                batchDeleteConfirmPopup.getContentTextView().setTextColor(-16777216);
                if (Build.VERSION.SDK_INT >= 23) {
                    // On API 23 and above the confirm text takes a color resource through
                    // ColorUtils; older versions parse the theme color string instead.
                    batchDeleteConfirmPopup.getConfirmTextView().setTextColor(ColorUtils.getColor(2131099708));
                } else {
                    // Color.parseColor throws IllegalArgumentException unless
                    // AppConfig.themeColor is a color string such as "#RRGGBB".
                    batchDeleteConfirmPopup.getConfirmTextView().setTextColor(Color.parseColor(AppConfig.themeColor));
                }
            }

            @Override
            public void onCreated(BasePopupView basePopupView) {
            }

            @Override
            public void onDismiss(BasePopupView basePopupView) {
            }

            @Override
            public void onShow(BasePopupView basePopupView) {
            }

            @Override
            public boolean onBackPressed(BasePopupView basePopupView) {
                return false;
            }
        });
        // The popup is rebuilt on every call, so each batch delete gets a fresh listener and the
        // field points at the popup about to be shown.
        batchDeleteConfirmPopup = builder.asConfirm("提示", "确定要删除已选择的项目?",
                "取消", "确定", new OnConfirmListener() {
                    private void exitMultiSelect() {
                        setMultiSelectMode(false, true);
                    }

                    private void deleteSelected() {
                        // Runs on the thread started by onConfirm. The selection is captured once
                        // and deleteTasks removes the files, which queues its own list removal and
                        // refresh first; exitMultiSelect is queued after that.
                        deleteTasks(getSelectedTasks());
                        com.blankj.utilcode.util.ThreadUtils.runOnUiThread(this::exitMultiSelect);
                    }

                    /** 在新线程中执行删除 */
                    @Override
                    public void onConfirm() {
                        // Keeps file removal off the thread that delivers the confirm click.
                        new Thread(this::deleteSelected).start();
                    }
                }, null, false);
        batchDeleteConfirmPopup.show();
    }

    /** 在线程中切换全选状态 */
    private void toggleSelectAll() {
        // Works off the main thread and decides from the current state: one press checks every
        // task unless all are already checked, in which case it unchecks them all. The redraw is
        // posted back through the utilcode ThreadUtils.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean selectAll = !isAllSelected();
                int i = 0;
                while (i < taskList.size()) {
                    taskList.get(i).setChecked(selectAll);
                    i++;
                }
                com.blankj.utilcode.util.ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        updateSelectionUi();
                    }
                });
            }
        }).start();
    }

    /** 进入/退出多选模式，并通知适配器切换 UI */
    public void setMultiSelectMode(boolean showCheckbox, boolean sendNotify) {
        String tag = "multipleSelect isShow " + showCheckbox;
        // The field is written here so that the menu entry, the cancel button and the batch
        // finishers all leave it matching the header visibility.
        multiSelectMode = showCheckbox;
        if (showCheckbox) {
            multiSelectLayout.setVisibility(View.VISIBLE);
        } else {
            multiSelectLayout.setVisibility(View.GONE);
            // The action bar is hidden here on exit because updateSelectionUi runs only on
            // checkbox taps and select-all.
            multiSelectBar.setVisibility(View.GONE);
        }
        if (sendNotify) {
            // Other subscribers learn the new mode through a FlagHolder carrying the same boolean;
            // passing false changes only this fragment's UI without posting anything.
            EventBus.getDefault().post(new FlagHolder(showCheckbox));
        }
        // Every mode change, on or off, clears all checks. The per-task flags are updated on a new
        // thread and the redraw is posted afterwards.
        new Thread(() -> setAllTasksChecked(showCheckbox)).start();
    }

    /** 在主线程刷新选择状态显示 */
    private void refreshAdapterAfterSelect() {
        adapter.notifyDataSetChanged();
    }

    /** 设置所有任务的复选框显示状态并取消选中 */
    private void setAllTasksChecked(boolean showCheckbox) {
        List<DownloadTask2> allTasks = taskList;
        for (DownloadTask2 task : allTasks) {
            // selected controls whether the row shows a checkbox, and checked is the pick itself;
            // checked is reset to false so a new mode starts with nothing picked.
            task.setSelected(showCheckbox);
            task.setChecked(false);
        }
        ThreadUtils.runOnUi(this::refreshAdapterAfterSelect);
    }

    /** 添加新的下载任务 */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAddThunderTask(ItemListHolder itemListHolder) {
        // Null or empty payloads are ignored. With ThreadMode.POSTING this runs on whichever
        // thread posted the event, which is why the redraw goes through ThreadUtils.runOnUi.
        if (itemListHolder.getItems() == null || itemListHolder.getItems().size() == 0) {
            return;
        }
        taskList.addAll(itemListHolder.getItems());
        // The same items go into taskList for display and are also handed to
        // TaskManager.addLegacyTasks.
        TaskManager.getInstance().addLegacyTasks(itemListHolder.getItems());
        ThreadUtils.runOnUi(this::refreshAdapter);
    }

    /** 刷新任务列表 adapter */
    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /** 处理全部开始/全部停止事件 */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onThunderTaskActionEvent(IndexHolder indexHolder) {
        // defaultValue starts every task, initialValue stops every task, and any other index is
        // ignored. A copy of taskList is passed so the worker thread loops over a snapshot that
        // later additions or removals do not change.
        if (indexHolder.getIndex() == IndexHolder.defaultValue) {
            startTasks(new ArrayList<>(taskList));
        } else if (indexHolder.getIndex() == IndexHolder.initialValue) {
            stopTasks(new ArrayList<>(taskList));
        }
    }

    /** 根据空列表状态切换空白提示视图 */
    public void updateEmptyState() {
        try {
            // If this is called before onCreateView, the adapter and views are still null; the
            // resulting exception is caught and printed instead of propagating.
            if (adapter.getItemCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskPaused(DownloadTask2 downloadTask2) {
        // Each TaskManager callback redraws the whole list instead of looking up the task's row.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTaskProgress(DownloadTask2 downloadTask2) {
        adapter.notifyDataSetChanged();
        String tag = "taskTry i " + taskList.indexOf(downloadTask2);
    }

    @Override
    public void onTaskFailed(DownloadTask2 downloadTask2) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTaskCompleted(DownloadTask2 downloadTask2) {
        adapter.notifyDataSetChanged();
    }

    /** 开始指定列表中的任务（批量） */
    public void startTasks(List<DownloadTask2> tasks) {
        // Returns at once; the downloads are started on a new thread in list order.
        new Thread(() -> runStartTasks(tasks)).start();
    }

    /** 在线程中批量启动任务并在主线程收尾 */
    private void runStartTasks(List<DownloadTask2> tasks) {
        for (DownloadTask2 task : tasks) {
            // Each startDownload call finishes before the next begins, and onStartFinished is
            // queued on the main thread only after the last one returns.
            task.startDownload();
        }
        com.blankj.utilcode.util.ThreadUtils.runOnUiThread(this::onStartFinished);
    }

    /** 批量启动完成后的收尾 */
    private void onStartFinished() {
        // This also leaves multi-select mode, so the start-all event path clears any checks as
        // well.
        adapter.notifyDataSetChanged();
        setMultiSelectMode(false, true);
    }

    /** 停止指定列表中的任务（批量） */
    public void stopTasks(List<DownloadTask2> tasks) {
        new Thread(() -> runStopTasks(tasks)).start();
    }

    /** 在线程中批量停止任务并在主线程收尾 */
    private void runStopTasks(List<DownloadTask2> tasks) {
        for (DownloadTask2 task : tasks) {
            // pause is called on each task in order on the worker thread; onStopFinished is queued
            // only after the last call returns.
            task.pause();
        }
        com.blankj.utilcode.util.ThreadUtils.runOnUiThread(this::onStopFinished);
    }

    /** 删除指定列表中的任务并从列表移除 */
    public void deleteTasks(List<DownloadTask2> tasks) {
        // Unlike the single-item delete, the result of removeTaskAndFiles() is not checked here. Each task is
        // removed from taskList either way, matched with equals(), and only its first occurrence
        // is removed.
        for (DownloadTask2 task : tasks) {
            // Runs on the caller's thread; in the batch path that is the worker thread started by
            // onConfirm.
            task.removeTaskAndFiles();
        }
        // The removal from taskList and the redraw run together on the main thread, so the adapter
        // never sees the list shrink between notify calls.
        com.blankj.utilcode.util.ThreadUtils.runOnUiThread(() -> {
            for (DownloadTask2 task : tasks) {
                taskList.remove(task);
            }
            refreshAfterDelete();
        });
    }

    /** 获取已选中的任务列表 */
    public List<DownloadTask2> getSelectedTasks() {
        // Returns a new list in taskList order, empty when nothing is checked. An empty result
        // still drives the batch actions to refresh the list and leave multi-select mode.
        List<DownloadTask2> selected = new ArrayList<>();
        for (int i = 0; i < taskList.size(); i++) {
            if (taskList.get(i).isChecked()) {
                selected.add(taskList.get(i));
            }
        }
        return selected;
    }

    /** 显示单个任务的操作菜单 */
    public void showTaskMenu(DownloadTask2 downloadTask2) {
        // The entries are rebuilt for each call, so they follow this task's current status and
        // playability.
        List<PopupHelper.ListItem> popupListItems = new ArrayList<>();
        // Entries depend on the task. The download link is left out for offline (cloud) tasks, and
        // force-complete and rename are mutually exclusive on status 2.
        if (!downloadTask2.isSelectable()) {
            popupListItems.add(new PopupHelper.ListItem("复制下载链接", false));
        }
        popupListItems.add(new PopupHelper.ListItem("复制文件路径", false));
        if (downloadTask2.getDisplayStatus() != 2) {
            popupListItems.add(new PopupHelper.ListItem("强制完成", false));
        }
        if (downloadTask2.getDisplayStatus() == 2) {
            // The boolean marks members-only entries; onItemSelect checks it before acting.
            popupListItems.add(new PopupHelper.ListItem("重命名文件", true));
        }
        if (downloadTask2.isPlayable()) {
            popupListItems.add(new PopupHelper.ListItem("第三方播放器播放", true));
        }
        popupListItems.add(new PopupHelper.ListItem("删除", false));
        popupListItems.add(new PopupHelper.ListItem("多选", false));
        popupListItems.add(new PopupHelper.ListItem("取消", false));

        // The callback gets the chosen label text, and the switch below dispatches on that text,
        // so each case must match a label added above exactly.
        new PopupHelper().showListPopup(getContext(), "请选择操作", popupListItems, new BottomListPopupView.OnItemSelectListener() {
            /** 选择菜单项后的具体操作 */
            @Override
            public void onItemSelect(int i, String str, boolean vipOnly) {
                // When a non-member picks a members-only entry, a toast is shown, then the login
                // screen opens if not signed in, or the membership purchase screen otherwise; the
                // action itself is skipped in both cases.
                if (vipOnly && !UserSession.isVip()) {
                    ToastUtils.showMessage("该功能只允许会员用户使用");
                    if (!UserSession.isLoggedIn()) {
                        LoginActivity.start(getContext());
                        return;
                    } else {
                        BuyVipActivity.launch(getContext());
                        return;
                    }
                }

                switch (str) {
                    case "复制下载链接":
                        downloadTask2.copyUrl(getContext());
                        break;
                    case "复制文件路径":
                        downloadTask2.copyPath(getContext());
                        break;
                    case "转至边下边播":
                        try {
                            TaskLauncher.postTaskInsertEvent(downloadTask2);
                            ToastUtils.showMessage("转至边下边播成功");
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showMessage("转至边下边播失败");
                        }
                        break;
                    case "转至边下边播(已存在)":
                        ToastUtils.showMessage("边下边播已存在");
                        break;
                    case "二维码分享":
                        try {
                            QRCodeShareActivity.start(getContext(), downloadTask2.getDecodedName(), downloadTask2.getUrl());
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        break;
                    case "强制完成":
                        // The outcome arrives through the listener: success redraws the list, and
                        // failure only shows a toast.
                        downloadTask2.forceComplete(getContext(), new DownloadTask2.OnForceCompleteListener() {
                            /** 强制完成失败的回调 */
                            @Override
                            public void onError() {
                                ToastUtils.showMessage("强制完成失败");
                            }

                            /** 强制完成成功的回调 */
                            @Override
                            public void onSuccess() {
                                ToastUtils.showMessage("强制完成成功");
                                adapter.notifyDataSetChanged();
                            }
                        });
                        break;
                    case "重命名文件":
                        // Same pattern as force complete: success refreshes the rows, and the
                        // failure message from the listener is appended to the toast.
                        downloadTask2.rename(getContext(), new DownloadTask2.OnRenameListener() {
                            /** 重命名成功的回调 */
                            @Override
                            public void onSuccess() {
                                ToastUtils.showMessage("重命名成功");
                                adapter.notifyDataSetChanged();
                            }

                            /** 重命名失败的回调 */
                            @Override
                            public void onError(String msg) {
                                ToastUtils.showMessage("重命名失败，" + msg);
                            }
                        });
                        break;
                    case "第三方播放器播放":
                        downloadTask2.playWithPlayer(getContext());
                        break;
                    case "删除":
                        // Deletion goes through a confirmation popup instead of happening here.
                        showDeleteTaskDialog(downloadTask2);
                        break;
                    case "多选":
                        // Entering multi-select mode from the menu also clears any earlier checks.
                        setMultiSelectMode(true, true);
                        break;
                    case "取消":
                    default:
                        break;
                }
            }
        });
    }

    /** 显示删除任务弹窗 */
    public void showDeleteTaskDialog(final DownloadTask2 downloadTask2) {
        XPopup.Builder builder = new XPopup.Builder(getContext());
        // Same styling as the batch popup: beforeShow reads the deleteConfirmPopup field, which
        // asConfirm assigns before show is called.
        builder.setPopupCallback(new XPopupCallback() {
            @Override
            public void beforeShow(BasePopupView basePopupView) {
                TaskListFragment2.this.deleteConfirmPopup.getContentTextView().setTextColor(-16777216);
                if (Build.VERSION.SDK_INT >= 23) {
                    TaskListFragment2.this.deleteConfirmPopup.getConfirmTextView().setTextColor(ColorUtils.getColor(2131099708));
                } else {
                    TaskListFragment2.this.deleteConfirmPopup.getConfirmTextView().setTextColor(Color.parseColor(AppConfig.themeColor));
                }
            }

            @Override
            public boolean onBackPressed(BasePopupView basePopupView) {
                return false;
            }

            @Override
            public void onCreated(BasePopupView basePopupView) {
            }

            @Override
            public void onDismiss(BasePopupView basePopupView) {
            }

            @Override
            public void onShow(BasePopupView basePopupView) {
            }
        });
        // A new popup is built on each call and captures this task, so confirming deletes the task
        // the menu was opened for.
        this.deleteConfirmPopup = builder.asConfirm("提示", "确定要删除该项目?", "取消", "确定", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // taskList changes only when removeTaskAndFiles() returns true. On false the row stays and a
                // toast is shown.
                if (downloadTask2.removeTaskAndFiles()) {
                    // Runs on the thread that delivers the confirm click, unlike the batch path.
                    // The whole list is redrawn because the removed row's index is not tracked.
                    TaskListFragment2.this.taskList.remove(downloadTask2);
                    TaskListFragment2.this.adapter.notifyDataSetChanged();
                    return;
                }
                ToastUtils.showMessage("删除失败");
            }
        }, null, false);
        this.deleteConfirmPopup.show();
    }
}
