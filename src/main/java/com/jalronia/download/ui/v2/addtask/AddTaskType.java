/*
 * Modes a task can be added with; UNKNOWN starts nothing.
 */
package com.jalronia.download.ui.v2.addtask;

public enum AddTaskType {
    UNKNOWN,
    FLASH,
    THUNDER,
    THUNDER2,
    PLAYER,
    OFFLINE,
    OFFLINE2
}
