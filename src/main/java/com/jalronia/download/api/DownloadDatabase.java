/*
 * Sets up the DBFlow database in the configured directory once write-storage permission is
 * granted, then loads saved download tasks into two list adapters. initDownloadLists works on a
 * new thread. It initializes the database if the static dbInitialized flag is still false, applies
 * a one-time data upgrade, and queries unfinished rows (status other than 2) and finished rows
 * (status 2), one per url. It then hands both lists to the UI thread. dbInitialized is the only
 * state the methods share, and initDatabase must succeed before any query runs.
 */
package com.jalronia.download.api;

import android.content.Context;

import com.e4a.runtime.android.E4Aapplication;
import com.raizlabs.android.dbflow.config.FlowLog;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.jalronia.download.bean.DownloadTask;
import com.jalronia.download.bean.DownloadTaskAdapter;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.manager.UpdateChecker;
import com.jalronia.download.ui.v1.adapter.DownloadAdapter2;
import com.jalronia.download.util.DatabaseContext;
import com.jalronia.download.util.SpUtils;
import com.jalronia.download.util.ThreadUtils;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;

/**
 * 下载数据库管理器
 * 
 * 负责初始化数据库和下载任务列表
 *
 */
public class DownloadDatabase {

    /**
     * 下载适配器集合
     */
    public static abstract class DownloadAdapters {
        /**
         * 获取正在下载任务的适配器
         */
        public abstract DownloadAdapter2 getDownloadingAdapter();
        
        /**
         * 获取已完成任务的适配器
         */
        public abstract DownloadAdapter2 getCompleteAdapter();
    }

    /**
     * Set only by initDatabase after FlowManager.init returns. It stays false when the permission
     * check fails, so each later initDownloadLists call tries initialization again.
     */
    private static boolean dbInitialized;

    /**
     * 初始化数据库
     */
    public static void initDatabase(Context context) {
        // Without write-storage permission the method returns before touching DBFlow and leaves
        // dbInitialized false. initDownloadLists then skips every query, and the adapters keep
        // whatever data they already had.
        if (!AndPermission.hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE")) return;

        File path = new File(AppConfig.databaseDir);
        // DBFlow is initialized with a DatabaseContext built from the caller's context and the
        // database directory; every SQLite query in this class depends on this call having run.
        FlowManager.init(new DatabaseContext(context, path, false));
        // Debug-level DBFlow logging is switched on each time initialization succeeds.
        FlowLog.setMinimumLoggingLevel(FlowLog.Level.D);

        dbInitialized = true;
    }

    /**
     * 初始化下载列表
     * 从数据库读取下载任务并填充到适配器中
     */
    public static void initDownloadLists(Context context, DownloadAdapters adapters) {
        // The outer try only covers creating and starting the thread. Exceptions thrown by the
        // queries are caught and printed inside the thread.
        try {
            // The lists are queried on this worker thread, and the adapter data is filled and
            // notified on the UI thread.
            new Thread(() -> {
                try {
                    // A caller that never ran initDatabase still gets the database set up here,
                    // lazily on the worker thread.
                    if (!isDatabaseReady())
                        initDatabase(context);

                    // The flag is checked again because initDatabase may have returned early on
                    // missing permission; in that case nothing below runs and the bind flag is not
                    // set.
                    if (isDatabaseReady()) {
                        // Runs before the list queries so that any rewritten folderComplete values
                        // are already in the rows that are read next.
                        upgradeDatabaseIfNeeded(context); //更新数据库

                        //从数据库获取正在下载列表
                        List<DownloadTask> tasks = SQLite.select()
                                .from(DownloadTask.class)
                                .where(DownloadTaskAdapter.status.isNot(2))
                                .groupBy(NameAlias.of("url"))
                                .queryList();
                        String DownloadingList = "initDownloadTask DownloadingList size "
                                + tasks.size();

                        // GROUP BY url in the query keeps one row per url, so a url with several
                        // file rows appears as a single entry. Each unfinished entry is then reset
                        // in memory to zero downloaded bytes and status 0; the database rows are
                        // not updated here.
                        for (int i = 0; i < tasks.size(); i++) {
                            tasks.get(i).setDownSize(0L);
                            tasks.get(i).setStatus(0);
                        }

                        //从数据库获取已完成列表
                        List<DownloadTask> completeTasks = SQLite.select()
                                .from(DownloadTask.class)
                                .where(DownloadTaskAdapter.status.is(2))
                                .groupBy(NameAlias.of("url"))
                                .queryList();
                        String DownloadCompleteList = "initDownloadTask DownloadCompleteList size "
                                + tasks.size();

                        // Finished entries get downSize 0 and status 2 in memory. Status 2 is what
                        // the query already matched, so only downSize changes.
                        for (int i = 0; i < completeTasks.size(); i++) {
                            completeTasks.get(i).setDownSize(0L);
                            completeTasks.get(i).setStatus(2);
                        }

                        //更新UI
                        ThreadUtils.runOnUi(() -> {
                            // Adapter data is replaced and notified only on the UI thread. A null
                            // adapter from the DownloadAdapters implementation is skipped, so one
                            // list can be refreshed without the other.
                            if (adapters.getDownloadingAdapter() != null) {
                                adapters.getDownloadingAdapter().getData().clear();
                                adapters.getDownloadingAdapter().getData().addAll(tasks);
                                adapters.getDownloadingAdapter().notifyDataSetChanged();
                            }

                            if (adapters.getCompleteAdapter() != null) {
                                adapters.getCompleteAdapter().getData().clear();
                                adapters.getCompleteAdapter().getData().addAll(completeTasks);
                                adapters.getCompleteAdapter().notifyDataSetChanged();
                            }
                        });

                        // Reached only when the database is ready and both queries returned
                        // without throwing; an exception in between leaves the bind flag unset.
                        E4Aapplication.getInstance().setBindSuccess(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the flag set by initDatabase without querying DBFlow.
     */
    public static boolean isDatabaseReady() {
        return dbInitialized;
    }

    /**
     * 更新数据库（版本兼容处理）
     */
    private static void upgradeDatabaseIfNeeded(Context context) {
        // Runs updateCompletedFlags only when the app version code is 17 or higher and the
        // preference key is still false. The key is written after the update, so if the update
        // throws, the key stays false and the next load tries again.
        if (UpdateChecker.getVersionCode(context) >= 17
                && !(boolean) SpUtils.get("updateDatabases_versionConfig_17", false)) {
            updateCompletedFlags();
            SpUtils.put("updateDatabases_versionConfig_17", true);
        }
    }

    /**
     * 更新已完成标志
     * 同一链接下的任务全部完成时标记为已完成
     */
    private static void updateCompletedFlags() {
        // Collects one row for each url that has at least one finished row, then loads every row
        // sharing that url. Example: rows of one url with statuses 2, 2 and 0 all get
        // folderComplete false; with 2, 2 and 2 they all get true.
        List<DownloadTask> tasksOnlyName = SQLite.select().from(DownloadTask.class)
                .where(DownloadTaskAdapter.status.is(2))
                .groupBy(NameAlias.of("url"))
                .queryList();
        for (int i = 0; i < tasksOnlyName.size(); i++) {
            boolean allComplete = true;
            List<DownloadTask> taskList = SQLite.select()
                    .from(DownloadTask.class)
                    .where(DownloadTaskAdapter.url.is(tasksOnlyName.get(i).getUrl()))
                    .queryList();
            // The scan stops at the first row whose status is not 2.
            for (int j = 0; j < taskList.size(); j++) {
                if (taskList.get(j).getStatus() != 2) {
                    allComplete = false;
                    break;
                }
            }
            // The same flag is written to every row of the url, unfinished ones included. Urls
            // with no finished row are never visited and keep their current folderComplete value.
            SQLite.update(DownloadTask.class)
                    .set(DownloadTaskAdapter.folderComplete.is(allComplete))
                    .where(DownloadTaskAdapter.url.is(tasksOnlyName.get(i).getUrl()))
                    .execute();
        }
    }
}
