// Stand-in for the Xunlei download library (com.xunlei.downloadlib, not served): holder of a new task's id.
package com.xunlei.downloadlib.parameter;

public class GetTaskId {
    private long mTaskId;

    public long getTaskId() {
        return mTaskId;
    }

    public void setTaskId(long taskId) {
        mTaskId = taskId;
    }
}
