/*
 * Static helpers behind a download list screen: item and bulk menus, confirmation dialogs, start
 * and stop, delete, rename, force-complete and playback-mode choice for DownloadTask rows. A
 * ListHost supplies the task, completed and downloading DownloadAdapter2 lists plus a switch into
 * multi-select. Positions passed between methods are indexes into the task adapter's data. Status
 * changes go through DownloadCenter, records through DBFlow SQLite queries, and files through
 * FileUtils. Deletes remove the list row on the caller's thread, then stop the task, delete
 * records and delete files on a new thread. Each static dialog field is read by its dialog's
 * beforeShow callback, so it is assigned before show() is called.
 */
package com.jalronia.download.api;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Base64;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.jalronia.download.R;
import com.jalronia.download.bean.DownloadTask;
import com.jalronia.download.bean.DownloadTaskAdapter;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.event.NameHolder;
import com.jalronia.download.manager.DownloadCenter;
import com.jalronia.download.task.TaskLauncher;
import com.jalronia.download.ui.v1.activity.BuyVipActivity;
import com.jalronia.download.ui.v1.activity.LoginActivity;
import com.jalronia.download.ui.v1.activity.QRCodeShareActivity;
import com.jalronia.download.ui.v1.adapter.DownloadAdapter2;
import com.jalronia.download.ui.v2.ui.widget.BottomListPopupView;
import com.jalronia.download.util.FileUtils;
import com.jalronia.download.util.PlayUrlHelper;
import com.jalronia.download.util.OpenUtils;
import com.jalronia.download.util.ThreadUtils;
import com.jalronia.download.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.greenrobot.eventbus.EventBus;

/**
 * 下载列表操作工具类。
 *
 * ListHost 抽象了对宿主的依赖（持有的都是 DownloadAdapter2 类型）：
 *     - DownloadAdapter2 getTaskAdapter()
 *     - DownloadAdapter2 getCompletedAdapter()
 *     - DownloadAdapter2 getDownloadingAdapter()
 *     - void enterMultiSelect()
 */
public class DownloadActions {

    private static String TAG = "n0";

    /**
     * Holds the most recently built delete dialog; its beforeShow callback reads this field, so it
     * has to be set from asConfirm before show() runs.
     */
    private static ConfirmPopupView deleteConfirmDialog;
    /**
     * Same pattern as deleteConfirmDialog, for the force-complete dialog built in
     * showForceCompleteDialog.
     */
    private static ConfirmPopupView forceFinishDialog;
    /**
     * Same pattern again, for the batch delete dialog built in showBatchDeleteConfirm.
     */
    private static ConfirmPopupView batchDeleteDialog;


    /**
     * 弹出第三方播放器的播放模式选择对话框
     *
     * @param context
     * @param downloadTask
     */
    public static void openThirdPartyPlayer(final Context context, final DownloadTask downloadTask) {
        // The list depends on status: status 2 gets two entries and any other status gets three,
        // so one label can sit at different positions; the handler therefore matches on label
        // text, not on position.
        String[] items;
        // 已完成（状态 2）的任务只提供本地文件模式
        if (downloadTask.getStatus() == 2) {
            items = new String[]{"模式一（本地文件）", "模式二（本地文件2）"};
        } else {
            items = new String[]{"模式一（本地服务器）", "模式二（本地文件）", "模式三（本地文件2）"};
        }
        //打开播放格式选择窗口。
        new XPopup.Builder(context)
                .asCenterList("请选择播放模式", items,
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, final String text) {
                                // "本地文件2" must be tested before "本地文件" because the shorter text is
                                // contained in the longer one; in the reverse order, picking the
                                // "本地文件2" entry would map to mode 1 instead of 2. Each branch
                                // passes mode 0, 1 or 2 to PlayUrlHelper.getPlayInfo and opens the
                                // resulting play URL with OpenUtils.
                                if (text.indexOf("本地服务器", 0) != -1) {
                                    OpenUtils.playUrl(context, PlayUrlHelper.getPlayInfo(downloadTask, 0).getPlayUrl());
                                } else if (text.indexOf("本地文件2", 0) != -1) {
                                    OpenUtils.playUrl(context, PlayUrlHelper.getPlayInfo(downloadTask, 2).getPlayUrl());
                                } else if (text.indexOf("本地文件", 0) != -1) {
                                    OpenUtils.playUrl(context, PlayUrlHelper.getPlayInfo(downloadTask, 1).getPlayUrl());
                                }
                            }
                        }
                ).show();
    }

    /**
     * Walks the downloading adapter's data. When selected is true, only rows whose isSelected() is
     * true are considered; otherwise every row is. Rows in status 1, 2, 666 or 777 are skipped,
     * and all others are handed to DownloadCenter.startTask.
     */
    public static void startTasks(boolean selected, ListHost host) {

        for (int i = 0; i < host.getDownloadingAdapter().getData().size(); i++) {
            DownloadTask downloadAdapter = host.getDownloadingAdapter().getData().get(i);
            if (selected) {
                if (!downloadAdapter.isSelected()) {
                    continue;
                }
            }
            int status = downloadAdapter.getStatus();
            // 已完成或正在运行的任务不再启动
            if (status == 2 || status == 1
                    || status == 666 || status == 777) {
                continue;
            }
            DownloadCenter.getInstance().startTask(downloadAdapter);
        }
    }

    /**
     * Only statuses 1, 666 and 777 are moved to 888 through DownloadCenter. Any other status
     * leaves the task untouched, so calling this on a task in another state does nothing.
     */
    public static void stopTask(DownloadTask downloadTask) {

        int status = downloadTask.getStatus();
        if (status == 1 || status == 666
                || status == 777) {
            DownloadCenter.getInstance().changeTaskStatus(downloadTask, 888);
        }
    }

    /**
     * Applies the stopTask rule across the downloading adapter, limited to selected rows when
     * selected is true.
     */
    public static void stopTasks(boolean selected, ListHost host) {

        for (int i = 0; i < host.getDownloadingAdapter().getData().size(); i++) {

            DownloadTask downloadTask = host.getDownloadingAdapter().getData().get(i);

            if (selected) {
                if (!downloadTask.isSelected()) {
                    continue;
                }
            }

            int status = downloadTask.getStatus();
            if (status == 1 || status == 666 || status == 777) {
                DownloadCenter.getInstance().changeTaskStatus(downloadTask, 888);
            }

        }
    }

    /**
     * Builds the long-press menu for one task; the boolean in each ListItem marks an entry that
     * needs VIP. Offline conversion appears only when canConvertToOffline is true. Force-complete
     * appears only for a status other than 2, and rename only for status 2. The
     * play-while-downloading label gains an "exists" suffix when TaskLauncher already has the
     * task.
     */
    public static void showItemMenu(final Context context, final DownloadTask task, ListHost host) {
        try {
            final List<PopupHelper.ListItem> items = new ArrayList<>();


            // 判断是否可以转换为离线下载
            if (task.canConvertToOffline()) {
                items.add(new PopupHelper.ListItem("转为离线下载", false));
            }

            items.add(new PopupHelper.ListItem("复制下载链接", false));
            items.add(new PopupHelper.ListItem("复制文件路径", false));
            items.add(new PopupHelper.ListItem(TaskLauncher.isTaskExists(task) ? "转至边下边播(已存在)" : "转至边下边播", true));

            items.add(new PopupHelper.ListItem("二维码分享", false));

            if (task.getStatus() != 2) {
                items.add(new PopupHelper.ListItem("强制完成", false));
            }

            if (task.getStatus() == 2) {
                items.add(new PopupHelper.ListItem("重命名文件", true));
            }
            if (task.canUseThirdPartyPlayer()) {
                items.add(new PopupHelper.ListItem("第三方播放器播放", true));
            }

            items.add(new PopupHelper.ListItem("删除", false));

            items.add(new PopupHelper.ListItem("多选", false));
            items.add(new PopupHelper.ListItem("取消", false));

            new PopupHelper().showListPopup(context, "请选择操作", items, new BottomListPopupView.OnItemSelectListener() {
                @Override
                public void onItemSelect(int i, String item, boolean isVip) {
                    // 检查是否需要VIP权限
                    if (isVip && !UserSession.hasVipInfo()) {
                        // A VIP entry chosen without VIP info runs nothing from the menu: after
                        // the toast, the user is sent to login when not logged in, otherwise to
                        // the VIP purchase screen.
                        ToastUtils.showMessage("该功能只允许会员用户使用");
                        if (!UserSession.isLoggedIn()) {
                            // 未登录，跳转到登录页面
                            LoginActivity.start(context);
                        } else {
                            // 已登录但不是会员，跳转到购买会员页面
                            BuyVipActivity.launch(context);
                        }
                        return;
                    }

                    // Dispatch is on the label string, so label text changed above must be changed
                    // here as well; "取消" has no case, so choosing it runs nothing.
                    switch (item) {
                        case "转为离线下载":
                            // 发送转为离线下载事件
                            EventBus.getDefault().post(new NameHolder(task.getUrl()));
                            break;
                        case "删除":
                            DownloadActions.showDeleteConfirm(context, task, host);
                            break;
                        case "重命名文件":
                            DownloadActions.showRenameDialog(context, task);
                            break;
                        case "复制下载链接":
                            // Both copy entries use the clipboard service's setText. The path
                            // entry copies FileUtils.getFullPath of save path and name, the same
                            // path that the delete and rename code operate on.
                            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(task.getUrl());
                            ToastUtils.showMessage("复制成功");
                            break;
                        case "复制文件路径":
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(FileUtils.getFullPath(task.getSavePath(), task.getName()));
                            ToastUtils.showMessage("复制成功");
                            break;
                        case "转至边下边播":
                            // Exceptions from posting the task event are caught here, so the user
                            // gets a failure toast instead of the exception leaving the listener.
                            try {
                                TaskLauncher.postTaskAddedEvent(task);
                                ToastUtils.showMessage("转至边下边播成功");
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                ToastUtils.showMessage("转至边下边播失败");
                            }
                            break;
                        case "转至边下边播(已存在)":
                            // With the exists suffix nothing is posted again; the user only gets a
                            // notice.
                            ToastUtils.showMessage("边下边播已存在");

                            break;
                        case "强制完成":
                            DownloadActions.showForceCompleteDialog(context, task, host);
                            break;
                        case "第三方播放器播放":
                            DownloadActions.openThirdPartyPlayer(context, task);
                            break;
                        case "二维码分享":
                            try {
                                QRCodeShareActivity.start(context, task.getName(), task.getUrl());
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            break;
                        case "多选":
                            host.enterMultiSelect();
                            break;
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions while building or showing the menu are printed, and no menu appears.
            e.printStackTrace();
        }
    }

    /**
     * Called on the UI thread after toggleSelectAll has refreshed the task adapter.
     */
    public interface CompleteCallback  {
        void onComplete();
    }


    /**
     * 全选/取消全选，在子线程中执行
     *
     * @param host
     * @param completeCallback 回调函数 更新UI 执行完后的工作
     */
    public static void toggleSelectAll(ListHost host, CompleteCallback completeCallback) {


        try {
            // The direction is chosen as the opposite of isAllSelected. Example: 3 rows with 2
            // selected gives isAllSelected false, so all 3 become selected; with all 3 selected,
            // all become unselected. An empty list counts as all selected, so selected is false
            // and the loop has nothing to change.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //先确定是全选还是取消全选。
                    boolean selected = !DownloadActions.isAllSelected(host);
                    for (int i = 0; i < host.getTaskAdapter().getData().size(); i++) {

                        //设置每一项的选择状态。
                        host.getTaskAdapter().getData().get(i).setSelected(selected);
                    }
                    // The adapter refresh has to run on the UI thread. The callback runs after it,
                    // so callers see the updated list.
                    ThreadUtils.runOnUi(() -> {
                        //最后刷新一下。
                        host.getTaskAdapter().notifyDataSetChanged();
                        if (completeCallback != null) {
                            completeCallback.onComplete();
                        }

                    });

                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * 显示强制完成对话框，确认后将任务标记为完成并移到完成分组
     *
     * @param context
     * @param task
     * @param host
     */
    public static void showForceCompleteDialog(Context context, DownloadTask task, ListHost host) {
        // Confirming stops the task and marks it finished both in memory and in the database.
        XPopup.Builder builder = new XPopup.Builder(context);


        // 添加自定义对话框样式
        builder.setPopupCallback(new XPopupCallback() {
            @Override
            public void beforeShow(BasePopupView popupView) {
                // 内容文字颜色
                forceFinishDialog.getContentTextView().setTextColor(Color.BLACK);


                // 设置按钮文字颜色
                if (Build.VERSION.SDK_INT >= 23) {
                    // On API 23 and above the button colour comes from the confirmButtonPrimary
                    // resource; below that, the theme colour string is parsed.
                    forceFinishDialog.getConfirmTextView().setTextColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.confirmButtonPrimary));

                } else {
                    // AppConfig.themeColor must be a string Color.parseColor accepts, such
                    // as "#RRGGBB". Otherwise it throws IllegalArgumentException.
                    forceFinishDialog.getConfirmTextView().setTextColor(Color.parseColor(AppConfig.themeColor));

                }

            }

            @Override
            public boolean onBackPressed(BasePopupView popupView) {
                // 保持默认的弹窗行为
                return false;
            }

            @Override
            public void onCreated(BasePopupView popupView) {

            }

            @Override
            public void onDismiss(BasePopupView popupView) {

            }

            @Override
            public void onShow(BasePopupView popupView) {

            }

        });

        // 设置标题为"提示"，内容为"强制完成有可能导致文件损坏无法播放，是否继续?"
        forceFinishDialog = builder.asConfirm("提示", "强制完成有可能导致文件损坏无法播放，是否继续?", "取消", "确定",
                new com.lxj.xpopup.interfaces.OnConfirmListener() {
                    @Override
                    public void onConfirm() {

                        // stopTask first moves a status of 1, 666 or 777 to 888. The in-memory
                        // fields are then set to a finished state: progress 100, coerceComplete,
                        // completion time now, status 2, and downSize equal to fileSize.
                        try {
                            // 先停止任务
                            DownloadActions.stopTask(task);

                            task.setProgress(100L);
                            task.setCoerceComplete(true);
                            task.setCompletedTime(String.valueOf(System.currentTimeMillis()));
                            task.setMultiSelectMode(false);
                            task.setStatus(2);
                            task.setDownSize(task.getFileSize());
                            task.setFileSize(task.getFileSize());


                            // position comes from indexOf, which searches the task adapter. At -1
                            // both list branches are skipped, but the database update below still
                            // runs.
                            int position = DownloadActions.indexOf(host, task);
                            if (position >= 0 && host.getCompletedAdapter().getData() != null) {
                                //移除旧项目
                                if (host.getCompletedAdapter() != null) {
                                    host.getDownloadingAdapter().getData().remove(position);
                                    // 通知适配器更新下载中列表
                                    host.getDownloadingAdapter().notifyItemRemoved(position);

                                    // 在完成列表中添加新项目
                                    host.getCompletedAdapter().getData().add(task);

                                    // 通知适配器插入新项目
                                    host.getCompletedAdapter().notifyItemInserted(host.getCompletedAdapter().getData().size() - 1);

                                }

                            } else if (position >= 0) {
                                host.getDownloadingAdapter().notifyItemChanged(position);
                            }

                            // The record is updated by id with the same finished values,
                            // asynchronously. completedTime is read from the clock again, so it
                            // can differ slightly from the in-memory value. The success toast
                            // follows as soon as the update is queued, not when the write
                            // finishes.
                            SQLite.update(
                                    DownloadTask.class)
                                    .set(
                                            DownloadTaskAdapter.status.eq(2),
                                            DownloadTaskAdapter.coerceComplete.eq(true),
                                            DownloadTaskAdapter.completedTime.eq(String.valueOf(System.currentTimeMillis())),
                                            DownloadTaskAdapter.downSize.eq(task.getFileSize()),
                                            DownloadTaskAdapter.progress.eq(100L)
                                    )
                                    .where(
                                            DownloadTaskAdapter.id.is(task.getId()))
                                    .async().execute();
                            ToastUtils.showMessage("强制完成成功");

                        } catch (Exception e) {
                            e.printStackTrace();

                            ToastUtils.showMessage("强制完成失败");
                        }


                    }
                }, null, false);

        // Shown only after forceFinishDialog is assigned, because beforeShow reads that field.
        forceFinishDialog.show();

    }


    /**
     * When removeImmediately is true and position is not negative, the row at position leaves the
     * task adapter at once on the caller's thread. Everything else runs on a new thread.
     */
    public static void deleteFolderTask(ListHost host, final DownloadTask task, final int position, boolean removeImmediately) {
        String deleteMessage = "deleteFolder delete " + task.getName() + ",index " + position;
        if (removeImmediately && position >= 0) {
            host.getTaskAdapter().getData().remove(position);
            host.getTaskAdapter().notifyItemRemoved(position);
        }

        new Thread(() -> {
            List<DownloadTask> tasks = DownloadCenter.getInstance().getTaskList();

            // 停止同一链接、同一文件索引且正在运行的任务
            if (tasks.size() != 0) {
                for (int i = 0; i < tasks.size(); i++) {
                    // Tasks in DownloadCenter's list that match both url and fileIndex are moved
                    // to 888 when their status is 1, 666 or 777.
                    if (task.getUrl().equals(tasks.get(i).getUrl()) && task.getFileIndex() == tasks.get(i).getFileIndex()) {
                        int status = tasks.get(i).getStatus();
                        if (status == 1 || status == 666
                                || status == 777) {
                            DownloadCenter.getInstance().changeTaskStatus(tasks.get(i), 888);

                            String stopMessage = "deleteFolder stop " + tasks.get(i).getName();
                        }
                    }
                }
            }
            // 通过删除对应的url来删除所有的记录，
            SQLite.delete().from(DownloadTask.class).where(DownloadTaskAdapter.url.is(task.getUrl())).execute();

            // The database delete matches on url alone, so every record for that link is removed
            // whatever its fileIndex. The whole save path is then deleted, and any exception from
            // that is printed and ignored.
            try {
                String filePath = task.getSavePath();
                String pathMessage = "deleteFolder filePath " + filePath;
                // 文件夹删除整个文件夹 也就是设置的保存路径
                FileUtils.deleteFile(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * 删除单个文件任务：停止任务、删除数据库记录和下载的文件
     *
     * @param host
     * @param task
     * @param position
     * @param removeImmediately
     */
    public static void deleteFileTask(ListHost host, final DownloadTask task, final int position, boolean removeImmediately) {

        // 种子任务校验
        if (task.isTorrentTask()) {
            // For torrent tasks, this query runs on the calling thread and finds records that
            // share the torrent path and whose status is not 2. If any of them has a different
            // name, deletion is refused with a toast naming it, before the list row is touched.
            // Example: a.mp4 in status 1 and b.mp4 in status 2 share a torrent; deleting b finds a
            // and is refused, while deleting a finds only itself and proceeds.
            List<DownloadTask> unfinishedTasks = SQLite
                    .select()
                    .from(DownloadTask.class)
                    .where(DownloadTaskAdapter.torrentPath.is(task.getTorrentPath()),
                            DownloadTaskAdapter.status.isNot(2)
                    )
                    .queryList();
            if (unfinishedTasks.size() != 0) {
                for (int i = 0; i < unfinishedTasks.size(); i++) {
                    // 排除自己
                    if (!unfinishedTasks.get(i).getName().equals(task.getName())) {
                        ToastUtils.showMessage("该种子正在下载中，需先删除：" + unfinishedTasks.get(i).getName());
                        return;
                    }
                }
            }
        }


        if (removeImmediately && position >= 0) { // 如果是立即移除，则从列表中移除
            host.getTaskAdapter().getData().remove(position);
            host.getTaskAdapter().notifyItemRemoved(position);
        }

        // In the background: stop the task if it is in 1, 666 or 777, delete its record by id,
        // then delete the single file at getFullPath of save path and name.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 1、先停止 如果是正在下载中的话
                int status = task.getStatus();
                if (status == 1 || status == 666
                        || status == 777) {
                    DownloadCenter.getInstance().changeTaskStatus(task, 888);
                }

                // 2、删除数据库记录
                SQLite.delete().from(DownloadTask.class).where(DownloadTaskAdapter.id.is(task.getId()))
                        .execute();
                // 3.删除文件
                FileUtils.deleteFile(FileUtils.getFullPath(task.getSavePath(), task.getName()));

            }
        }).start();

    }

    /**
     * Invoked after batch deletion has been started; the per-task deletions are still running on
     * their own threads.
     */
    public interface ConfirmCallback {
        void onConfirm();
    }


    /**
     * Iterates from last index to first because each deletion removes index i from this same list
     * at once; going backwards keeps the lower indexes pointing at the same tasks. Example: with
     * rows 0 and 2 selected out of 3, row 2 goes first and row 0 is still at index 0. A torrent
     * deletion that is refused leaves its row in place.
     */
    public static void deleteTasks(boolean selected, ListHost host) {
        List<DownloadTask> dataSource = host.getTaskAdapter().getData();
        //从后往前删除。
        for (int i = dataSource.size() - 1; i >= 0; i--) {
            DownloadTask task = dataSource.get(i);
            if (selected) {
                if (!task.isSelected()) {
                    continue;
                }
            }

            // Folder tasks go through deleteFolderTask, other tasks through deleteFileTask, both
            // with index i and immediate row removal.
            if (task.isFolderTask()) {
                // 立即移除
                DownloadActions.deleteFolderTask(host, task, i, true);
            } else {
                // 立即移除
                DownloadActions.deleteFileTask(host, task, i, true);
            }

        }
    }

    /**
     * Offers three labels, but only "删除" and "多选" have cases; the task argument is used only for
     * deletion.
     */
    public static void showMultiMenu(final Context context, final DownloadTask task, ListHost host) {
        List<String> items = new ArrayList<>();
        items.add("删除");
        items.add("多选");
        items.add("取消");
        String[] action = new String[items.size()];
        items.toArray(action);
        XPopup.Builder builder = new XPopup.Builder(context);
        builder.isDarkTheme(false);
        builder.asBottomList("请选择操作", action, new OnSelectListener() {
            @Override
            public void onSelect(int i, String action) {

                switch (action) {
                    case "多选":
                        host.enterMultiSelect();
                        break;
                    case "删除":
                        DownloadActions.showDeleteConfirm(context, task, host);
                        break;
                }
            }
        }).show();
    }


    /**
     * Counts task adapter rows whose isSelected() is true; an empty list gives 0.
     */
    public static int countSelected(ListHost host) {
        int count = 0;
        List<DownloadTask> dataSource = host.getTaskAdapter().getData();//变量声明=数据源
        for (int i = 0; i < dataSource.size(); i++) {//遍历数据源
            DownloadTask task = dataSource.get(i);//这是获取单个任务。索引为i的任务
            if (task.isSelected()) {//如果任务被选中
                count++;//选中数量就增加1个。
            }
        }
        return count;
    }

    //获取索引。
    public static int indexOf(ListHost host, DownloadTask task) {

        // Matching is by reference (==), not equals, so only the same object held in the adapter's
        // data is found. It returns -1 when the task is absent or when reading the list throws.
        try {
            List<DownloadTask> dataSource = host.getTaskAdapter().getData();

            for (int i = 0; i < dataSource.size(); i++) {
                if (task == dataSource.get(i)) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return -1;
    }

    /**
     * Returns false for a null host or adapter, on the first unselected row, or on an exception.
     * It returns true otherwise, including for an empty list.
     */
    public static boolean isAllSelected(ListHost host) {
        if (null == host) {
            return false;
        }
        try {
            if (host.getTaskAdapter() == null) {
                return false;
            }
            List<DownloadTask> dataSource = host.getTaskAdapter().getData();

            for (int i = 0; i < dataSource.size(); i++) {
                if (!dataSource.get(i).isSelected()) {
                    return false;
                }
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Torrent tasks show torrent info and return. Names that FileUtils.isVideo accepts go to the
     * play-mode dialog. Other files open through OpenUtils.playLocalFile.
     */
    public static void openTask(final Context context, final DownloadTask downloadTask) {

        /// 先检查种子任务
        if (downloadTask.isTorrentTask()) {

            TorrentFileHelper.openTorrentInfo(context, downloadTask.getUrl(), downloadTask.getTorrentPath(), false);
            return;
        }


        final String fileName = downloadTask.getName();
        final String saveDir = downloadTask.getSavePath();
        // This is a plain concatenation with no separator, and it is tried first; if
        // FileUtils.exists reports no file, the path is rebuilt with FileUtils.getFullPath from
        // the same directory and name. Example: saveDir "/dl" and name "a.pdf" give "/dla.pdf"
        // here.
        final String filePath = saveDir + fileName;

        if (FileUtils.isVideo(fileName)) {
            // 视频文件弹出播放模式选择
            showPlayerDialog(context, downloadTask);
        } else {
            boolean fileExists = FileUtils.exists(filePath);
            if (fileExists) {
                OpenUtils.playLocalFile(context, filePath);
            } else {
                // 文件不存在时按保存目录和文件名重新解析路径
                String actualFilePath = FileUtils.getFullPath(saveDir, fileName);
                OpenUtils.playLocalFile(context, actualFilePath);
            }
        }
    }


    /**
     * 修改本地名称
     *
     * @param context
     * @param task
     */
    public static void showRenameDialog(Context context, DownloadTask task) {
        XPopup.Builder builder = new XPopup.Builder(context);
        builder.autoOpenSoftInput(Boolean.TRUE);
        builder.maxHeight(1000);

        builder.setPopupCallback(new com.lxj.xpopup.interfaces.SimpleCallback() {
            @Override
            public boolean onBackPressed(BasePopupView popupView) {
                // Dismisses the popup and returns true, so the back event is consumed here.
                popupView.dismiss();

                return true;
            }

        });

        // The input is prefilled with the task's current name.
        builder.asInputConfirm("重命名文件", null, task.getName(), "文件名", new OnInputConfirmListener() {
            @Override
            public void onConfirm(String str) {
                // Empty input and an unchanged name are rejected with a toast, and the file is not
                // touched.
                if (str.equals("")) {
                    ToastUtils.showMessage("文件名不能为空");
                    return;
                }
                if (str.equals(task.getName())) {
                    ToastUtils.showMessage("文件名与原先一致");
                    return;
                }


                // 替换文件名
                String path = FileUtils.getFullPath(task.getSavePath(), task.getName());
                // \Q…\E makes the old name literal in the regex, so "(" or "." in a name such as
                // "a(1).mp4" are not read as pattern syntax. quoteReplacement keeps "$" or "\" in
                // the new name literal. replaceAll swaps every occurrence of the old name in the
                // full path.
                String newPath = path.replaceAll("\\Q" + task.getName() + "\\E", Matcher.quoteReplacement(str));//注意引号
                boolean ret = FileUtils.renameFile(path, newPath);

                // The name changes in memory and, asynchronously, in the database only after the
                // file rename succeeds. When AppConfig.encodeBase64 is set, the Base64 (DEFAULT
                // flags) of the new name's bytes is stored in both places instead of the plain
                // name.
                if (ret) {
                    task.setName(AppConfig.encodeBase64 ? Base64.encodeToString(str.getBytes(), Base64.DEFAULT) : str);
                    SQLite.update(DownloadTask.class).set(DownloadTaskAdapter.name.eq(AppConfig.encodeBase64 ? Base64.encodeToString(str.getBytes(), Base64.DEFAULT) : str)).where(DownloadTaskAdapter.id.is(task.getId())).async().execute();
                    ToastUtils.showMessage("重命名成功");

                } else {
                    ToastUtils.showMessage("重命名失败");
                }
            }
        }).show();
    }





    /**
     * 播放模式选择对话框
     */
    public static void showPlayerDialog(final Context context, final DownloadTask downloadTask) {
        // Offers the same lists as openThirdPartyPlayer, with the same label-order rule. The
        // chosen play info goes to PlayUrlHelper.playFromInfo instead of having its URL opened by
        // OpenUtils.
        String[] items;
        // 已完成（状态 2）的任务只提供本地文件模式
        if (downloadTask.getStatus() == 2) {
            items = new String[]{"模式一（本地文件）", "模式二（本地文件2）"};
        } else {
            items = new String[]{"模式一（本地服务器）", "模式二（本地文件）", "模式三（本地文件2）"};
        }
        // 打开播放格式选择窗口
        new XPopup.Builder(context)
                .asCenterList("请选择播放模式", items,
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, final String text) {

                                if (text.indexOf("本地服务器", 0) != -1) {
                                    PlayUrlHelper.playFromInfo(context, PlayUrlHelper.getPlayInfo(downloadTask, 0));
                                } else if (text.indexOf("本地文件2", 0) != -1) {
                                    PlayUrlHelper.playFromInfo(context, PlayUrlHelper.getPlayInfo(downloadTask, 2));
                                } else if (text.indexOf("本地文件", 0) != -1) {
                                    PlayUrlHelper.playFromInfo(context, PlayUrlHelper.getPlayInfo(downloadTask, 1));
                                }
                            }
                        }
                ).show();
    }



    /**
     * Returns early when the task adapter is null. Otherwise a new thread sets multiSelectMode on
     * every row and clears every selection, then the refresh is posted to the UI thread.
     */
    public static void applyFlagToAll(final boolean enabled, final ListHost host) {

        if (host.getTaskAdapter() == null) {
            return;
        }
        new Thread(() -> {
            for (int i = 0; i < host.getTaskAdapter().getData().size(); i++) {
                host.getTaskAdapter().getData().get(i).setMultiSelectMode(enabled);
                host.getTaskAdapter().getData().get(i).setSelected(false);
            }
            ThreadUtils.runOnUi(() -> host.getTaskAdapter().notifyDataSetChanged());
        }).start();

    }


    //显示删除提示框。
    public static void showDeleteConfirm(Context context, DownloadTask task, ListHost host) {
        // The message names a folder or an item according to isFolderTask.
        XPopup.Builder builder = new XPopup.Builder(context);
        // 添加自定义对话框样式
        builder.setPopupCallback(new XPopupCallback() {
            @Override
            public void beforeShow(BasePopupView popupView) {
                // 内容文字颜色
                deleteConfirmDialog.getContentTextView().setTextColor(Color.BLACK);


                // 设置按钮文字颜色
                if (Build.VERSION.SDK_INT >= 23) {
                    deleteConfirmDialog.getConfirmTextView().setTextColor(context.getColor(R.color.confirmButtonPrimary));

                } else {
                    deleteConfirmDialog.getConfirmTextView().setTextColor(Color.parseColor(AppConfig.themeColor));

                }

            }

            @Override
            public boolean onBackPressed(BasePopupView popupView) {
                // 保持默认的弹窗行为
                return false;
            }

            @Override
            public void onCreated(BasePopupView popupView) {

            }

            @Override
            public void onDismiss(BasePopupView popupView) {

            }

            @Override
            public void onShow(BasePopupView popupView) {

            }

        });
        deleteConfirmDialog = builder.asConfirm("提示", "确定要删除该" + (task.isFolderTask() ? "文件夹" : "项目") + "?", "取消", "确定",
                new com.lxj.xpopup.interfaces.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The index is looked up when the user confirms, not when the dialog
                        // opens, so it reflects the list at that moment. At -1 no row is removed,
                        // but the background deletion still runs.
                        if (task.isFolderTask()) { // 如果是文件夹任务 则删除文件夹下所有的任务
                            DownloadActions.deleteFolderTask(host, task, DownloadActions.indexOf(host, task), true);
                        } else { // 否则删除单个任务
                            DownloadActions.deleteFileTask(host, task, DownloadActions.indexOf(host, task), true);
                        }
                    }
                }, null, false);

        deleteConfirmDialog.show();

    }

    /**
     * 显示批量删除确认对话框
     *
     * @param context
     * @param host
     * @param callback 确认回调
     */
    public static void showBatchDeleteConfirm(Context context, ListHost host, ConfirmCallback callback) {
        // Confirming deletes only selected rows through deleteTasks(true, host), then calls the
        // callback if one was given.
        XPopup.Builder builder = new XPopup.Builder(context);
        builder.setPopupCallback(new XPopupCallback() {
            @Override
            public void beforeShow(BasePopupView popupView) {
                batchDeleteDialog.getContentTextView().setTextColor(Color.BLACK);
                if (Build.VERSION.SDK_INT >= 23) {
                    batchDeleteDialog.getConfirmTextView().setTextColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.confirmButtonPrimary));
                } else {
                    batchDeleteDialog.getConfirmTextView().setTextColor(Color.parseColor(AppConfig.themeColor));
                }
            }

            @Override
            public boolean onBackPressed(BasePopupView popupView) {
                return false;
            }

            @Override
            public void onCreated(BasePopupView popupView) {
            }

            @Override
            public void onDismiss(BasePopupView popupView) {
            }

            @Override
            public void onShow(BasePopupView popupView) {
            }
        });

        batchDeleteDialog = builder.asConfirm("提示", "确定要删除已选择的项目?", "取消", "确定",
                new com.lxj.xpopup.interfaces.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        DownloadActions.deleteTasks(true, host);

                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                }, null, false);

        batchDeleteDialog.show();
    }


    /**
     * pos indexes the given adapter's data.
     */
    public static void onItemClick(final Context context, final DownloadAdapter2 adapter, final int pos) {
        final DownloadTask task = adapter.getData().get(pos);

        int status = task.getStatus();
        // Status 2 opens the task instead of changing its state.
        if (status == 2) {
            DownloadActions.openTask(context, task);
            return;
        }

        // 状态 0 或 3 时点击开始下载
        if (status == 0 || status == 3) {


            // 判断是否开启限制下载
            if (AppConfig.isDownloadLimited() && !AppConfig.canDownloadWhenLimited) {
                ToastUtils.showMessage(AppConfig.downloadLimitMessage);
                return;
            }
            // 判断是否开启数量限制
            if (AppConfig.isCountLimited() && AppConfig.getTaskLimit() <= 20) {

                ToastUtils.showMessage(AppConfig.countLimitMessage);
                return;
            }
            DownloadCenter.getInstance().startTask(task);
            // The row refresh is posted to the UI thread after the start request.
            ThreadUtils.runOnUi(() -> adapter.notifyItemChanged(pos));

        }

        // 状态 1 或 666 时点击暂停
        if (status == 1 || status == 666) {
            DownloadCenter.getInstance().changeTaskStatus(task, 888);
            ThreadUtils.runOnUi(() -> adapter.notifyItemChanged(pos));
        }


    }



    /**
     * Implemented by the screen. The helpers fetch these adapters on every use rather than keeping
     * them. The task adapter backs indexes, selection and deletion; the downloading adapter backs
     * start and stop; the completed adapter receives force-completed tasks.
     */
    public abstract static class ListHost {

        // 获取任务分组
        public abstract DownloadAdapter2 getTaskAdapter();

        // 获取完成分组
        public abstract DownloadAdapter2 getCompletedAdapter();

        // 正在下载分组
        public abstract DownloadAdapter2 getDownloadingAdapter();

        // 进入多选模式
        public abstract void enterMultiSelect();
    }
}
