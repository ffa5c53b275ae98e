package com.jalronia.download.api;

import com.jalronia.download.entity.PayMode;

import java.util.List;

/**
 * Keeps the pay modes once fetched, for the rest of the process.
 */
public class UserListHolder {
    private static List<PayMode> users;

    public static List<PayMode> getUsers() {
        return users;
    }

    public static void setUsers(List<PayMode> payModes) {
        users = payModes;
    }
}
