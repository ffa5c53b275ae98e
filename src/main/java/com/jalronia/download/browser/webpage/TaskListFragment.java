/*
 * Shows saved download tasks in a RecyclerView and keeps that list in step with the task manager's
 * callbacks and with EventBus events. Stored tasks are loaded on a worker thread, and the list is
 * appended to on the UI thread. A tap on a row either toggles its check (in multi-select mode) or
 * opens an action menu; a long press switches multi-select on or off. In multi-select mode, batch
 * start, stop and delete run on worker threads, then redraw the list and leave the mode on the UI
 * thread. initViews must run before any adapter refresh, because every callback and event handler
 * calls adapter.notifyDataSetChanged.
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
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.jalronia.download.R;
import com.jalronia.download.base.BaseFragment;
import com.jalronia.download.bean.DownloadTask2;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.event.FlagHolder;
import com.jalronia.download.event.JobListHolder;
import com.jalronia.download.event.PositionHolder;
import com.jalronia.download.api.PopupHelper;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.task.TaskLauncher;
import com.jalronia.download.task.TaskManager;
import com.jalronia.download.ui.v1.activity.BuyVipActivity;
import com.jalronia.download.ui.v1.activity.LoginActivity;
import com.jalronia.download.ui.v1.activity.QRCodeShareActivity;
import com.jalronia.download.ui.v2.ui.adapter.TaskAdapter;
import com.jalronia.download.ui.v2.ui.widget.BottomListPopupView;
import com.jalronia.download.util.ThreadUtils;
import com.jalronia.download.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements TaskManager.TaskListener so that task progress, completion, pause and failure redraw
 * the list; the listener is added in onCreateView and removed in onDestroyView.
 */
public class TaskListFragment extends BaseFragment implements TaskManager.TaskListener {


    private String TAG = TaskListFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private View emptyView;

    /**
     * Backing list handed to the adapter; each change to it is followed by a notifyDataSetChanged.
     * Each task carries two flags: selected, which marks that multi-select mode is active for that
     * row, and checked, which marks the user's pick for a batch action.
     */
    private List<DownloadTask2> tasks = new ArrayList<>();
    private TaskAdapter adapter;
    /**
     * Mirrors whether the multi-select bar is showing; onItemLongClick flips it and passes the new
     * value to setMultiSelectMode.
     */
    private boolean multiSelectMode = false;

    // multi-select UI
    private RelativeLayout multiSelectBar;
    private TextView cancelButton;
    private TextView selectedCountText;
    private TextView selectAllButton;
    private LinearLayout bottomActionBar;
    private TextView startButton;
    private TextView stopButton;
    private TextView deleteButton;

    /**
     * Kept in fields because the beforeShow callbacks restyle the popup through these fields; each
     * is assigned before show() is called, so beforeShow finds it set.
     */
    private ConfirmPopupView deleteSelectedPopup;
    private ConfirmPopupView deleteTaskPopup;

    // lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the subscriber methods receive events for
        // the fragment's whole life, not only while its view exists.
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
        // Mirrors the addListener in onCreateView, so task callbacks stop once the views they
        // redraw are torn down.
        TaskManager.getInstance().removeListener(this);
    }

    /**
     * POSTING delivers on the poster's thread, so the redraw is sent to the UI thread through
     * runOnUi. A null or empty item list is ignored; other items are appended to the local list
     * and also handed to TaskManager.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAddThunderTask(JobListHolder holder) {
        if (holder.getItems() == null || holder.getItems().size() == 0)
            return;
        tasks.addAll(holder.getItems());
        TaskManager.getInstance().addTasks(holder.getItems());
        ThreadUtils.runOnUi(this::refreshAdapter);
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads stored tasks off the UI thread; loadTasks itself posts the list change back to the UI
     * thread.
     */
    public void loadTasksAsync() {
        new Thread(this::loadTasks).start();
    }

    private void refreshListAsync() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.mb, null);
        initViews(view);
        bindClickListeners();
        // 异步加载任务
        if (tasks.isEmpty())
            loadTasksAsync();
        // Registered after initViews has created the adapter, because every TaskListener callback
        // calls adapter.notifyDataSetChanged.
        TaskManager.getInstance().addListener(this);
        return view;
    }

    /**
     * Entering shows only the top bar; the bottom action bar appears later, through
     * updateSelectionUi, once at least one task is checked. Leaving hides both bars. When send is
     * true, a FlagHolder carrying the new state is posted for other subscribers. The per-task
     * flags are then reset on a worker thread.
     */
    public void setMultiSelectMode(boolean isShow, boolean send) {
        String logInfo = "multipleSelect isShow " + isShow;
        multiSelectMode = isShow;
        if (isShow) {
            multiSelectBar.setVisibility(View.VISIBLE);
        }
        else {
            multiSelectBar.setVisibility(View.GONE);
            bottomActionBar.setVisibility(View.GONE);
        }
        if (send) {
            EventBus.getDefault().post(new FlagHolder(isShow));
        }

        new Thread(() -> applySelectAll(isShow)).start();
    }

    /**
     * Sets every task's selected flag to isSelect and clears its checked flag, so both entering
     * and leaving multi-select start with nothing checked. The list is redrawn on the UI thread
     * afterwards.
     */
    private void applySelectAll(boolean isSelect) {
        for (DownloadTask2 info : tasks) {
            info.setSelected(isSelect);
            info.setChecked(false);
        }
        ThreadUtils.runOnUi(this::refreshAfterSelectAll);
    }

    private void refreshAfterSelectAll() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the empty placeholder when the adapter has no rows and the list otherwise. Any
     * exception, such as a NullPointerException when this is called before initViews has set the
     * views, is printed and ignored.
     */
    public void updateEmptyState() {
        try {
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
    public void onTaskProgress(DownloadTask2 info) {
        adapter.notifyDataSetChanged();
        String infoIndex = "taskTry i " + tasks.indexOf(info);
    }


    /**
     * The caller's list is iterated on the new thread, so callers pass a snapshot
     * (getSelectedTasks or a copy of tasks) rather than the live list.
     */
    public void startTasks(List<DownloadTask2> downloadTasks) {
        new Thread(() -> startTasksInBackground(downloadTasks)).start();
    }


    public void stopTasks(List<DownloadTask2> downloadTasks) {
        new Thread(() -> stopTasksInBackground(downloadTasks)).start();
    }


    /**
     * removeTask runs on the calling thread. Afterwards, on the UI thread, every passed task is
     * dropped from the list whatever removeTask returned, and multi-select mode is left.
     */
    public void deleteTasks(List<DownloadTask2> downloadTasks) {
        for (DownloadTask2 task : downloadTasks) {
            task.removeTask();
        }
        com.blankj.utilcode.util.ThreadUtils.runOnUiThread(() -> {
            tasks.removeAll(downloadTasks);
            refreshAfterDelete();
        });
    }

    private void refreshAfterDelete() {
        adapter.notifyDataSetChanged();
        setMultiSelectMode(false, true);
    }

    /**
     * Collects the checked tasks in list order into a new list. For example, [A checked, B, C
     * checked] gives [A, C]. Because the result is a separate list, a later removeAll on tasks
     * iterates it without problems.
     */
    public List<DownloadTask2> getSelectedTasks() {
        List<DownloadTask2> selected = new ArrayList<>();
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).isChecked())
                selected.add(tasks.get(i));
        }
        return selected;
    }

    @Override
    public void onTaskCompleted(DownloadTask2 info) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTaskPaused(DownloadTask2 info) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onTaskFailed(DownloadTask2 info) {
        adapter.notifyDataSetChanged();
    }


    /**
     * init views
     */
    private void initViews(View view) {

        multiSelectBar = view.findViewById(R.id.top_multisel_info_tip);
        cancelButton = view.findViewById(R.id.tv_multisel_cancel);
        selectedCountText = view.findViewById(R.id.tv_selected_count);
        selectAllButton = view.findViewById(R.id.tv_select_all);
        bottomActionBar = view.findViewById(R.id.download_bottom_edit_layout);
        startButton = view.findViewById(R.id.tv_start);
        stopButton = view.findViewById(R.id.tv_pause);
        deleteButton = view.findViewById(R.id.btn_delete_all);

        emptyView = view.findViewById(R.id.v);

        recyclerView = view.findViewById(R.id.task_recycler);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Row positions reported by the listener index straight into tasks, so the adapter's rows
        // must stay in the same order as this list.
        adapter = new TaskAdapter(getContext(), tasks, new TaskAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int pos) {

                DownloadTask2 task2 = tasks.get(pos);
                String logTag = TAG;
                task2.toString();
                // The selected flag, set for all rows by applySelectAll, means multi-select is on.
                // A tap then toggles only this row's check and refreshes the counter and bars;
                // outside that mode the tap opens the action menu instead.
                if (task2.isSelected()) {
                    task2.setChecked(!task2.isChecked());
                    adapter.notifyItemChanged(pos);
                    updateSelectionUi();
                } else
                    showTaskMenu(tasks.get(pos));
            }

            @Override
            public void onItemLongClick(int pos) {
                // Flips the mode both ways, so a long press also leaves multi-select, clearing all
                // checks.
                multiSelectMode = !multiSelectMode;
                setMultiSelectMode(multiSelectMode, true);
            }

            @Override
            public void onOpenClick(int pos) {
                tasks.get(pos).openFile(getContext());
            }

            @Override
            public void onActionClick(int pos) {
                // Only this row is redrawn after handleClick, since only this task's state was
                // touched.
                tasks.get(pos).handleClick(getContext());
                adapter.notifyItemChanged(pos);
            }
        });

        recyclerView.setAdapter(adapter);

    }


    /**
     * Runs on a worker thread. A null or empty result leaves the list unchanged. Loaded tasks are
     * appended on the UI thread, after any tasks that events added first.
     */
    private void loadTasks() {
        List<DownloadTask2> thunderTasks = TaskLauncher.loadTaskList(getContext());
        if (thunderTasks == null || thunderTasks.size() == 0)
            return;
        ThreadUtils.runOnUi(() -> {
            tasks.addAll(thunderTasks);
            refreshListAsync();
        });
    }

    private void bindClickListeners() {
        cancelButton.setOnClickListener(this::onCancelClicked);

        selectAllButton.setOnClickListener(this::onSelectAllClicked);

        startButton.setOnClickListener(this::onStartClicked);

        stopButton.setOnClickListener(this::onStopClicked);

        deleteButton.setOnClickListener(this::onDeleteClicked);
    }

    private void onCancelClicked(View v) {
        setMultiSelectMode(false, true);
    }

    private void onSelectAllClicked(View v) {
        toggleSelectAll();
    }

    /**
     * Checks every task unless all are already checked, in which case it unchecks all. For
     * example, with 3 tasks of which 2 are checked, isAllSelected is false, so all 3 become
     * checked and the button reads "取消全选". With an empty list, isAllSelected is true, so nothing
     * changes and the button still shows "取消全选".
     */
    private void toggleSelectAll() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean select = !isAllSelected();
                for (int i = 0; i < tasks.size(); i++) {
                    tasks.get(i).setChecked(select);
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

    /**
     * 更新已选数量、底部操作栏与全选按钮文字
     * */
    private void updateSelectionUi() {
        // The count drives three things: the counter text, the visibility of the bottom action bar
        // (hidden at 0) and the label of the select-all button.
        int selectedCount = countSelected();
        selectedCountText.setText(String.format("已选中%s个文件", selectedCount));
        if (selectedCount == 0) {
            bottomActionBar.setVisibility(View.GONE);
        } else {
            bottomActionBar.setVisibility(View.VISIBLE);
        }
        if (isAllSelected()) {
            selectAllButton.setText("取消全选");
        } else {
            selectAllButton.setText("全选");
        }
    }

    private int countSelected() {
        int count = 0;
        if (tasks == null) return 0;
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).isChecked()) count++;
        }
        return count;
    }

    /**
     * Returns true for an empty list, because no unchecked task is found; toggleSelectAll and
     * updateSelectionUi both depend on this.
     */
    private boolean isAllSelected() {
        boolean allSelected = true;
        List<DownloadTask2> items = tasks;
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isChecked()) {
                allSelected = false;
                break;
            }
        }
        return allSelected;
    }

    /**
     * The selection is read on this worker thread, and startTasks then starts a second thread to
     * run the downloads.
     */
    private void onStartClicked(View v) {
        new Thread(this::startSelectedTasks).start();
    }

    private void startSelectedTasks() {
        startTasks(getSelectedTasks());
    }

    /**
     * Calls startDownload on each task, then redraws on the UI thread and leaves multi-select,
     * which also clears every check.
     */
    private void startTasksInBackground(List<DownloadTask2> downloadTasks) {
        for (DownloadTask2 task : downloadTasks) {
            task.startDownload();
        }
        com.blankj.utilcode.util.ThreadUtils.runOnUiThread(this::refreshAfterStart);
    }

    private void refreshAfterStart() {
        adapter.notifyDataSetChanged();
        setMultiSelectMode(false, true);
    }

    private void onStopClicked(View v) {
        new Thread(this::stopSelectedTasks).start();
    }

    private void stopSelectedTasks() {
        stopTasks(getSelectedTasks());
    }

    /**
     * Calls pause on each task, then redraws and leaves multi-select on the UI thread, in the same
     * way as the start path.
     */
    private void stopTasksInBackground(List<DownloadTask2> downloadTasks) {
        for (DownloadTask2 task : downloadTasks) {
            task.pause();
        }
        com.blankj.utilcode.util.ThreadUtils.runOnUiThread(this::refreshAfterStop);
    }

    private void refreshAfterStop() {
        adapter.notifyDataSetChanged();
        setMultiSelectMode(false, true);
    }

    private void onDeleteClicked(View v) {
        showDeleteSelectedDialog();
    }

    /**
     * Builds a confirm popup whose only active callback is beforeShow. That callback colours the
     * message black and the confirm button with the theme colour. onBackPressed returns false,
     * leaving back-press handling to the popup library.
     */
    private void showDeleteSelectedDialog() {
        ConfirmPopupView v = new com.lxj.xpopup.XPopup.Builder(getContext())
                .setPopupCallback(new XPopupCallback() {
                    @Override
                    public void onShow(BasePopupView popupView) {

                    }

                    @Override
                    public void onCreated(BasePopupView popupView) {

                    }

                    @Override
                    public void onDismiss(BasePopupView popupView) {

                    }

                    @Override
                    public boolean onBackPressed(BasePopupView popupView) {
                        return false;
                    }

                    @Override
                    public void beforeShow(BasePopupView popupView) {
                        deleteSelectedPopup.getContentTextView().setTextColor(Color.BLACK);
                        // On API 23 and later, the confirm text uses the R.color.uq resource;
                        // older devices parse the AppConfig.themeColor string instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            deleteSelectedPopup.getConfirmTextView().setTextColor(ColorUtils.getColor(R.color.uq));
                        } else {
                            deleteSelectedPopup.getConfirmTextView().setTextColor(Color.parseColor(AppConfig.themeColor));
                        }
                    }
                })
                .asConfirm("提示", "确定要删除已选择的项目?", "取消", "确定", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Deletion runs on a worker thread. deleteTasks posts the list removal and
                        // the exit from multi-select to the UI thread, and this line posts one
                        // more exit.
                        new Thread(() -> {
                            deleteTasks(getSelectedTasks());
                            com.blankj.utilcode.util.ThreadUtils.runOnUiThread(() -> setMultiSelectMode(false, true));
                        }).start();
                    }
                }, null, false);
        this.deleteSelectedPopup = v;
        v.show();
    }

    /**
     * The boolean in each ListItem marks a member-only entry; it comes back as isVip in
     * onItemSelect. Exactly one of "强制完成" and "重命名文件" is offered, depending on whether
     * getDisplayStatus() is 2. The player entry appears only for video tasks.
     */
    public void showTaskMenu(DownloadTask2 task) {
        List<PopupHelper.ListItem> menuItems = new ArrayList<>();
        menuItems.add(new PopupHelper.ListItem("复制下载链接", false));
        menuItems.add(new PopupHelper.ListItem("复制文件路径", false));
        if (task.getDisplayStatus() != 2)
            menuItems.add(new PopupHelper.ListItem("强制完成", false));
        if (task.getDisplayStatus() == 2)
            menuItems.add(new PopupHelper.ListItem("重命名文件", true));
        if (task.isVideo())
            menuItems.add(new PopupHelper.ListItem("第三方播放器播放", true));
        menuItems.add(new PopupHelper.ListItem("删除", false));
        menuItems.add(new PopupHelper.ListItem("多选", false));
        menuItems.add(new PopupHelper.ListItem("取消", false));
        PopupHelper popupHelper = new PopupHelper();
        popupHelper.showListPopup(getContext(), "请选择操作", menuItems, new BottomListPopupView.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position, String text, boolean isVip) {
                // A member-only entry chosen by a non-member shows a toast and runs nothing. The
                // user goes to login if not logged in, and to the membership purchase screen
                // otherwise.
                if (isVip && !UserSession.isVip()) {
                    ToastUtils.showMessage("该功能只允许会员用户使用");
                    if (!UserSession.isLoggedIn())
                        LoginActivity.start(getContext());
                    else
                        BuyVipActivity.launch(getContext());
                    return;
                }
                // The switch matches on the displayed label, so each menu label above must equal
                // its case string character for character.
                switch (text) {
                    case "复制下载链接":
                        task.copyUrl(getContext());
                        break;
                    case "复制文件路径":
                        task.copyPath(getContext());
                        break;
                    case "第三方播放器播放":
                        task.playWithPlayer(getContext());
                        break;
                    case "强制完成":
                        // Only success redraws the list; failure just shows a toast.
                        task.forceComplete(getContext(), new DownloadTask2.OnForceCompleteListener() {
                            @Override
                            public void onSuccess() {
                                ToastUtils.showMessage("强制完成成功");
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError() {
                                ToastUtils.showMessage("强制完成失败");
                            }
                        });
                        break;
                    case "重命名文件":
                        task.rename(getContext(), new DownloadTask2.OnRenameListener() {
                            @Override
                            public void onSuccess() {
                                ToastUtils.showMessage("重命名成功");
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(String statusText) {
                                ToastUtils.showMessage("重命名失败，" + statusText);
                            }
                        });
                        break;
                    case "删除":
                        // A single delete always goes through its own confirmation popup rather
                        // than being done here.
                        showDeleteTaskDialog(task);
                        break;
                    case "转至高速下载":
                        try {
                            TaskLauncher.postLegacyTaskEvent(task);
                            ToastUtils.showMessage("转至高速下载成功");
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showMessage("转至高速下载失败");
                        }
                        break;
                    case "转至高速下载(已存在)":
                        ToastUtils.showMessage("高速下载已存在");
                        break;
                    case "二维码分享":
                        try {
                            QRCodeShareActivity.start(getContext(), task.getDecodedName(), task.getUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "多选":
                        setMultiSelectMode(true, true);
                        break;
                    case "取消":
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Uses the same styling as showDeleteSelectedDialog. On confirm, the task leaves the list only
     * when removeTask returns true; otherwise a "删除失败" toast is shown and the list is left as it
     * was.
     */
    public void showDeleteTaskDialog(DownloadTask2 task) {
        ConfirmPopupView v = new com.lxj.xpopup.XPopup.Builder(getContext())
                .setPopupCallback(new XPopupCallback() {
                    @Override
                    public void onShow(BasePopupView popupView) {

                    }

                    @Override
                    public void onCreated(BasePopupView popupView) {

                    }

                    @Override
                    public void onDismiss(BasePopupView popupView) {

                    }

                    @Override
                    public boolean onBackPressed(BasePopupView popupView) {
                        return false;
                    }

                    @Override
                    public void beforeShow(BasePopupView popupView) {
                        deleteTaskPopup.getContentTextView().setTextColor(Color.BLACK);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            deleteTaskPopup.getConfirmTextView().setTextColor(ColorUtils.getColor(R.color.uq));
                        } else {
                            deleteTaskPopup.getConfirmTextView().setTextColor(Color.parseColor(AppConfig.themeColor));
                        }
                    }
                })
                .asConfirm("提示", "确定要删除该项目?", "取消", "确定", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (task.removeTask()) {
                            tasks.remove(task);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showMessage("删除失败");
                        }
                    }
                }, null, false);
        this.deleteTaskPopup = v;
        v.show();
    }

    /**
     * A position equal to PositionHolder.maxCount starts every task, and one equal to
     * PositionHolder.defaultCount pauses every task; any other value is ignored. A copy of the
     * list is passed so that the worker thread does not iterate the live list.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onThunderTaskActionEvent(PositionHolder event) {
        if (event.getPosition() == PositionHolder.maxCount) {
            startTasks(new ArrayList<>(tasks));
        } else if (event.getPosition() == PositionHolder.defaultCount) {
            stopTasks(new ArrayList<>(tasks));
        }
    }
}
