// Stand-in for DBFlow 4's AsyncQuery (com.raizlabs.android.dbflow), which is not served: runs a query off the calling
// thread, one at a time in order, as DBFlow's transaction queue does.
package com.raizlabs.android.dbflow.sql.queriable;

import com.raizlabs.android.dbflow.config.FlowLog;
import com.raizlabs.android.dbflow.sql.language.BaseModelQueriable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncQuery<T> {
    private static final ExecutorService transactionQueue = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DBFlow Transaction Queue");
        thread.setDaemon(true);
        return thread;
    });
    private final BaseModelQueriable<T> queriable;

    public AsyncQuery(BaseModelQueriable<T> queriable) {
        this.queriable = queriable;
    }

    public void execute() {
        transactionQueue.execute(() -> {
            try {
                queriable.execute();
            } catch (RuntimeException e) {
                FlowLog.log(FlowLog.Level.E, "Async query failed: " + e);
            }
        });
    }
}
