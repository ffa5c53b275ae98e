/*
 * Shows the sub-tasks of one download passed in through start2: it loads every stored row sharing
 * that task's URL from the DBFlow database and overlays live values from DownloadCenter's running
 * tasks. One task list is shared by the adapter, the two EventBus handlers and a background loop
 * that asks the main thread to refresh the list once a second. Selection mode is kept only as the
 * visibility of the selection bar, and batch start, stop and delete go through DownloadActions via
 * the ListHost callback. start2 must set the source task before onCreate, and initViews must
 * create the adapter before loadTasks fills it.
 */
package com.jalronia.download.ui.v1.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.jalronia.download.R;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.jalronia.download.api.DownloadActions;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.bean.DownloadTask;
import com.jalronia.download.bean.DownloadTaskAdapter;
import com.jalronia.download.event.FlaggedTask;
import com.jalronia.download.event.TaskHolder;
import com.jalronia.download.manager.DownloadCenter;
import com.jalronia.download.fragment.DownloadListFragment2;
import com.jalronia.download.ui.v1.adapter.DownloadAdapter2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BtSubTaskActivity extends BaseActivity {
    private TextView selectAllView;
    private View bottomBar;
    private DownloadListFragment2 taskFragment;
    private View topView;
    private View selectionBar;
    private TextView selectedCountView;
    private TextView titleView;
    private DownloadAdapter2 adapter;
    private String tag = BtSubTaskActivity.class.getSimpleName();
    /**
     * Written by start2 before the Activity is launched and read in loadTasks; being static, it
     * holds whatever task was passed last, whichever instance reads it.
     */
    private static DownloadTask sourceTask;
    /**
     * The same list object is handed to the adapter, so rows changed or added here appear after a
     * notify call; the field is never reassigned.
     */
    private List<DownloadTask> tasks = new ArrayList<>();
    /**
     * Volatile because onDestroy clears it on the main thread while the refresh thread reads it in
     * its loop.
     */
    private volatile boolean refreshRunning;
    /**
     * Bridges DownloadActions to this screen; there is only one list here, so the downloading and
     * task adapters are the same object and the completed adapter is null.
     */
    private DownloadActions.ListHost selectionCallback = new DownloadActions.ListHost() {
        @Override
        public DownloadAdapter2 getDownloadingAdapter() {
            return adapter;
        }

        @Override
        public DownloadAdapter2 getCompletedAdapter() {
            return null;
        }

        @Override
        public void enterMultiSelect() {
            // Toggles rather than only entering, so a second call leaves selection mode.
            setSelectionMode(!isSelectionMode());
        }

        @Override
        public DownloadAdapter2 getTaskAdapter() {
            return getAdapter();
        }
    };

    /**
     * After DownloadActions flips the selection, the callback redraws the count label and the
     * select-all label.
     */
    private void selectAll() {
        DownloadActions.toggleSelectAll(selectionCallback, () -> updateSelectionUi());
    }

    private int getSelectedCount() {
        return DownloadActions.countSelected(selectionCallback);
    }

    private void exitSelectionMode() {
        setSelectionMode(false);
    }

    /**
     * With no source task or an empty URL it returns before setting the title, leaving the list
     * empty.
     */
    private void loadTasks() {
        if (sourceTask == null || TextUtils.isEmpty(sourceTask.getUrl())) {
            return;
        }
        titleView.setText(sourceTask.getName());
        //获取入库的数据
        List<DownloadTask> list = SQLite.select().
                from(DownloadTask.class).where(DownloadTaskAdapter.url.is(sourceTask.getUrl())).queryList();
        // Every row gets task flag 1; rows not forced complete are reset to progress 0 and status
        // 0, then overwritten from a matching running task, so a running sub-task at progress 40
        // shows 40 instead of 0.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setTaskFlag(1L);
            if (!list.get(i).isCoerceComplete()) {
                list.get(i).setProgress(0L);
                list.get(i).setStatus(0);
                //获取下载中的任务
                List<DownloadTask> curTasks = DownloadCenter.getInstance().getDownloadingTasks();
                if (curTasks.size() != 0) {
                    for (int ii = 0; ii < curTasks.size(); ii++) {
                        //更新数据
                        if (curTasks.get(ii).getUrl().equals(list.get(i).getUrl()) && curTasks.get(ii).getTaskIndex() == list.get(i).getTaskIndex()) {
                            String pp = "task " + list.get(i).getFolderName() + " set "
                                    + curTasks.get(ii).getProgress() + "," + curTasks.get(ii).getStatus();
                            list.get(i).setProgress(curTasks.get(ii).getProgress());
                            list.get(i).setStatus(curTasks.get(ii).getStatus());
                            list.get(i).setFileIndex(curTasks.get(ii).getFileIndex());
                            list.get(i).setDownloadEngine(curTasks.get(ii).getDownloadEngine());
                            list.get(i).setFileSize(curTasks.get(ii).getFileSize());

                             pp = "task set " + list.get(i).getFolderName() + "," + list.get(i).getProgress() + "," + list.get(i).getStatus();
                        }
                    }
                }
            }
        }
        // Appends to the shared list, which needs the adapter from setupFragment to exist before
        // the notify below.
        tasks.addAll(list);
        for (int i = 0; i < this.tasks.size(); i++) {
        }
        adapter.notifyDataSetChanged();
    }





    private void setupFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The adapter is created inline and assigned to the field as the fragment is built; every
        // listener position indexes straight into tasks.
        taskFragment = DownloadListFragment2.newInstance("BtSubTask", adapter = new DownloadAdapter2(tasks, false, new DownloadAdapter2.OnItemActionListener() {
            @Override
            public void onActionClick(int position) {
                DownloadActions.onItemClick(BtSubTaskActivity.this, adapter, position);
            }

            @Override
            public void onPlayClick(int position) {
                DownloadTask task = tasks.get(position);
                DownloadActions.showPlayerDialog(BtSubTaskActivity.this, task);
            }

            @Override
            public void onItemLongClick(int position) {
                setSelectionMode(true);
            }

            // In selection mode a tap toggles that row and updates the count; otherwise it opens
            // the row's menu.
            @Override
            public void onItemClick(int position) {
                DownloadTask task = tasks.get(position);
                if (task.isMultiSelectable()) {
                    task.setSelected(!task.isSelected());
                    getAdapter().notifyItemChanged(position);
                    updateSelectionUi();
                } else {
                    DownloadActions.showItemMenu(BtSubTaskActivity.this, task, selectionCallback);
                }
            }

            // The compact-item callbacks do nothing on this screen.
            @Override
            public void onCompactItemLongClickAt(int position) {

            }

            @Override
            public void onCompactItemClickAt(int position) {

            }
        }));
        transaction.add(R.id.layout, taskFragment);
        transaction.commit();
    }

    private void initViews() {
        topView = findViewById(R.id.top);
        selectionBar = findViewById(R.id.selection_bar);
        selectedCountView = (TextView) findViewById(R.id.selected_count);
        selectAllView = (TextView) findViewById(R.id.select_all);
        selectAllView.setOnClickListener(v -> selectAll());
        TextView cancelSelection = (TextView) findViewById(R.id.cancel_selection);
        cancelSelection.setOnClickListener(v -> setSelectionMode(false));
        bottomBar = findViewById(R.id.bottom_bar);
        TextView startSelected = (TextView) findViewById(R.id.start_selected);
        startSelected.setOnClickListener(v -> {
            DownloadActions.startTasks(true, selectionCallback);
            setSelectionMode(false);
        });
        TextView stopSelected = (TextView) findViewById(R.id.stop_selected);
        stopSelected.setOnClickListener(v -> {
            DownloadActions.stopTasks(true, selectionCallback);
            setSelectionMode(false);
        });
        // Despite the variable name, this button opens the batch delete confirmation via
        // showMoreMenu.
        TextView deleteSelected = (TextView) findViewById(R.id.more);
        deleteSelected.setOnClickListener(v -> {
            showMoreMenu();
        });
        View back = findViewById(R.id.back);
        back.setOnClickListener(this::onBackClicked);
        titleView = (TextView) findViewById(R.id.title);
        // Runs last so the adapter and fragment exist before onCreate calls loadTasks and
        // startRefreshThread.
        setupFragment();
    }

    private boolean isAllSelected() {
        return DownloadActions.isAllSelected(selectionCallback);
    }

    /**
     * The selection bar's visibility is the only record of selection mode; there is no separate
     * flag.
     */
    private boolean isSelectionMode() {
        return selectionBar.getVisibility() == View.VISIBLE;
    }

    private void refreshItem(int index) {
        adapter.notifyItemChanged(index);
    }

    private void onBackClicked(View view) {
        finish();

    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The bottom bar is hidden when nothing is selected, so the batch buttons only show with at
     * least one selection.
     */
    private void updateSelectionUi() {
        int selectedCount = getSelectedCount();
        selectedCountView.setText(String.format("已选中%s个文件", selectedCount));
        if (selectedCount == 0) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }
        boolean isAllSelected = isAllSelected();
        // The select-all button's label switches between select all and cancel select all
        // depending on whether every row is selected.
        if (isAllSelected) {
            selectAllView.setText("取消全选");
        } else {
            selectAllView.setText("全选");
        }
    }

    private void showMoreMenu() {
        DownloadActions.showBatchDeleteConfirm(this, selectionCallback, () -> setSelectionMode(false));
    }

    /**
     * The task travels in the static field, not in the Intent, so the new screen reads it from
     * sourceTask.
     */
    public static void start2(Context context, DownloadTask task) {
        sourceTask = task;
        Intent intent = new Intent(context, BtSubTaskActivity.class);
        context.startActivity(intent);
    }

    /**
     * EventBus registration comes first and the refresh thread last, because the thread uses
     * taskFragment and adapter from initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_subtask);
        EventBus.getDefault().register(this);
        initViews();
        loadTasks();
        startRefreshThread();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        refreshRunning = false;
    }

    /**
     * MAIN delivery runs on the main thread, so the task objects are only changed there.
     * Folder rows match on URL alone, and other rows match on URL and task index. Only the first
     * match is updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadComplete(FlaggedTask event) {

        int index = -1;
        for (int i = 0; i < this.tasks.size(); i++) {
            if (tasks.get(i).isFolder()) {
                if (tasks.get(i).getUrl().equals(event.getTask().getUrl())) {
                    index = i;
                    break;
                }
            } else {
                if (tasks.get(i).getUrl().equals(event.getTask().getUrl())
                        && tasks.get(i).getTaskIndex() == event.getTask().getTaskIndex()) {
                    index = i;
                    break;
                }
            }
        }
        String pp = "onDownloadComplete index " + index;
        if (index != -1) {
            pp = "onDownloadComplete name: " + tasks.get(index).getFolderName() + ",index:" + index;
            String ww = "onDownloadComplete isFolder " + tasks.get(index).isFolder() + "|"+ event.getTask().isFolder();
            // Status 2 with progress 100 is the value pair this handler writes for a finished row;
            // the whole list is then refreshed.
            tasks.get(index).setStatus(2);
            tasks.get(index).setProgress(100L);
            runOnUiThread(this::refreshList);
        }

    }

    public DownloadAdapter2 getAdapter() {
        return adapter;
    }

    /**
     * Each tick posts a refresh to the main thread and sleeps one second; any exception, including
     * an interrupt, is printed and the loop carries on while the flag stays true.
     */
    public void startRefreshThread() {
        refreshRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (refreshRunning) {
                    try {
                        runOnUiThread(() -> refreshTaskList());
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            private void refreshTaskList() {
                taskFragment.updateEmptyState();
                // The empty state is updated on every tick, but the full notify is skipped while
                // the list is scrolling.
                if (taskFragment.getRecyclerView() != null && !taskFragment.getRecyclerView().isScrolling()) {
                    adapter.notifyDataSetChanged();
                }
            }
        }).start();
    }

    /**
     * MAIN delivery runs on the main thread. The loop does not break, so every row with the same
     * URL and task index is updated and refreshed at its own position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnDownloadingEvent(TaskHolder event) {
        for (int i = 0; i < this.tasks.size(); i++) {
            if (tasks.get(i).getUrl().equals(event.getTask().getUrl()) && tasks.get(i).getTaskIndex() == event.getTask().getTaskIndex()) {
                tasks.get(i).setProgress(event.getTask().getProgress());
                tasks.get(i).setStatus(event.getTask().getStatus());
                tasks.get(i).setFileIndex(event.getTask().getFileIndex());
                tasks.get(i).setDownloadEngine(event.getTask().getDownloadEngine());
                tasks.get(i).setCompletedTime(event.getTask().getCompletedTime());
                // The lambda needs an effectively final copy of the loop index.
                int finalI = i;
                runOnUiThread(() -> refreshItem(finalI));

            }
        }
    }

    /**
     * Entering shows the bottom bar even with nothing selected; both directions reset the count
     * label to 0 and the select-all label, then hand the new mode to
     * DownloadActions.applyFlagToAll.
     */
    public void setSelectionMode(boolean selectionMode) {
        if (selectionMode) {
            topView.setVisibility(View.GONE);
            selectionBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            topView.setVisibility(View.VISIBLE);
            selectionBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }
        selectedCountView.setText(String.format("已选中%s个文件", 0));
        selectAllView.setText("全选");
        DownloadActions.applyFlagToAll(selectionMode, selectionCallback);
    }

    @Override
    public void onBackPressed() {
        if (isSelectionMode()) {
            exitSelectionMode();
        } else {
            super.onBackPressed();
        }
    }


}
