package com.jalronia.download.event;

import com.jalronia.download.model.TaskState;

public class StateHolder {
    public TaskState getTaskState() {
        throw null;
    }
}
