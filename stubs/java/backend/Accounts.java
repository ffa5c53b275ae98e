/*
 * Part of the backend stand-in (see BackendServer): the account host sausage.<domain>/hulk/.
 * Users made by QQ/WeChat login and found again by their open id, unregistering, activation codes
 * (none is valid), VIP info (none unless a test calls setVip), the cloud notes that
 * api.OfflineFileApi calls and the invitation calls of api.InvitationApi.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

class Accounts {

    /** Files (not folders) a user without VIP may keep in the cloud notes. */
    static final int FREE_NOTE_LIMIT = 10;

    static class User {
        String uid;
        String qqId;
        String wechatId;
        String qqName = "";
        String wechatName = "";
        String session;
        int vipType;
        long vipEnd;
        String invitationCode;
        User inviter;
        long createTime = System.currentTimeMillis() / 1000;

        int currentVipType() {
            return vipEnd > System.currentTimeMillis() / 1000 ? vipType : 0;
        }
    }

    static class Note {
        long id;
        String folderId;
        boolean folder;
        String name;
        String content = "";
        long length;
        long createTime = System.currentTimeMillis() / 1000;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, List<Note>> notes = new LinkedHashMap<>();
    private long nextUid = 10001;
    private long nextNoteId = 1;

    synchronized User find(String uid) {
        return uid == null ? null : users.get(uid);
    }

    synchronized void setVip(String uid, int vipType, int days) {
        User user = users.get(uid);
        if (user == null) {
            throw new IllegalArgumentException("no user " + uid);
        }
        user.vipType = vipType;
        user.vipEnd = System.currentTimeMillis() / 1000 + days * 86400L;
    }

    synchronized Reply handle(Request q) {
        String action = String.valueOf(q.param("_ajax"));
        if (action.equals("login")) {
            return login(q);
        }
        if (action.equals("unreg")) {
            return unregister(q);
        }
        User user = find(q.param("uid"));
        if (user == null) {
            return Reply.code(401, "用户不存在，请重新登录");
        }
        switch (action) {
            case "openVip":
                return Reply.code(400, "激活码无效");
            case "getFileList":
                return fileList(user, q.param("folder_id"));
            case "createFile":
            case "createFolder":
                return create(user, q, action.equals("createFolder"));
            case "editFile":
                return edit(user, q);
            case "deleteFile":
                return delete(user, q.param("id"));
            case "getInvitationCode":
                return invitationCode(user);
            case "bindInvitationCode":
                return bind(user, q.param("code"));
            case "getInvitationUser":
                return invitedUsers(user);
            case "getProxyCode":
                return Reply.code(403, "未开通代理");
            default:
                return Reply.code(404, "未知操作");
        }
    }

    private User byOpenId(boolean qq, String openId) {
        for (User user : users.values()) {
            if (openId.equals(qq ? user.qqId : user.wechatId)) {
                return user;
            }
        }
        return null;
    }

    private Reply login(Request q) {
        boolean qq = "qq".equals(q.param("loginType"));
        String openId = q.param(qq ? "qqid" : "wechatid");
        String name = q.param(qq ? "qqName" : "wechatName");
        if (openId == null || openId.isEmpty()) {
            return Reply.code(400, "缺少登录标识");
        }
        User user = byOpenId(qq, openId);
        if (user == null) {
            user = new User();
            user.uid = String.valueOf(nextUid++);
            user.invitationCode = Long.toString(Long.parseLong(user.uid) * 7919, 36).toUpperCase();
            if (qq) {
                user.qqId = openId;
            } else {
                user.wechatId = openId;
            }
            users.put(user.uid, user);
        }
        if (name != null && !name.isEmpty()) {
            if (qq) {
                user.qqName = name;
            } else {
                user.wechatName = name;
            }
        }
        user.session = UUID.randomUUID().toString().replace("-", "");
        int vipType = user.currentVipType();
        JSONObject reply = new JSONObject().fluentPut("code", 200).fluentPut("msg", "登录成功");
        reply.put("user", new JSONObject().fluentPut("uid", user.uid).fluentPut("bindingQQ", user.qqId != null)
                .fluentPut("bindingWechat", user.wechatId != null).fluentPut("qqName", user.qqName)
                .fluentPut("wechatName", user.wechatName).fluentPut("session", user.session));
        reply.put("vip", new JSONObject().fluentPut("vipType", vipType)
                .fluentPut("vipName", vipType == 0 ? "普通用户" : vipType == 1 ? "VIP会员" : "超级会员")
                .fluentPut("vipEndDate", vipType == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(user.vipEnd * 1000)))
                .fluentPut("vipEndTime", vipType == 0 ? 0 : user.vipEnd));
        return Reply.json(reply);
    }

    private Reply unregister(Request q) {
        boolean qq = "qq".equals(q.param("loginType"));
        String openId = q.param(qq ? "qqid" : "wechatid");
        User user = openId == null ? null : byOpenId(qq, openId);
        if (user == null) {
            return Reply.code(404, "用户不存在");
        }
        users.remove(user.uid);
        notes.remove(user.uid);
        return Reply.code(200, "注销成功");
    }

    private List<Note> notesOf(User user) {
        return notes.computeIfAbsent(user.uid, k -> new ArrayList<>());
    }

    private Note note(User user, String id) {
        for (Note note : notesOf(user)) {
            if (String.valueOf(note.id).equals(id)) {
                return note;
            }
        }
        return null;
    }

    private static String folderOf(String folderId) {
        return folderId == null || folderId.isEmpty() ? "0" : folderId;
    }

    private Reply fileList(User user, String folderId) {
        JSONArray list = new JSONArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (Note note : notesOf(user)) {
            if (note.folderId.equals(folderOf(folderId))) {
                list.add(new JSONObject().fluentPut("id", String.valueOf(note.id)).fluentPut("app", "hulk")
                        .fluentPut("uid", user.uid).fluentPut("folder_id", note.folderId)
                        .fluentPut("isFolder", note.folder ? "1" : "0").fluentPut("name", note.name)
                        .fluentPut("content", note.content).fluentPut("length", String.valueOf(note.length))
                        .fluentPut("create_time", String.valueOf(note.createTime))
                        .fluentPut("create_time_format", format.format(new Date(note.createTime * 1000))));
            }
        }
        return Reply.json(new JSONObject().fluentPut("code", 200).fluentPut("data", list));
    }

    private Reply create(User user, Request q, boolean folder) {
        String name = q.param("name");
        String folderId = folderOf(q.param("folder_id"));
        if (name == null || name.isEmpty()) {
            return Reply.code(400, "名称不能为空");
        }
        if (!folderId.equals("0") && (note(user, folderId) == null || !note(user, folderId).folder)) {
            return Reply.code(404, "文件夹不存在");
        }
        if (!folder && user.currentVipType() == 0
                && notesOf(user).stream().filter(n -> !n.folder).count() >= FREE_NOTE_LIMIT) {
            return Reply.code(408, "云笔记数量已达上限");
        }
        Note note = new Note();
        note.id = nextNoteId++;
        note.folderId = folderId;
        note.folder = folder;
        note.name = name;
        if (!folder) {
            note.content = String.valueOf(q.param("content"));
            note.length = parseLong(q.param("length"));
        }
        notesOf(user).add(note);
        return Reply.json(new JSONObject().fluentPut("code", 200).fluentPut("msg", folder ? "添加文件夹成功" : "添加文件成功")
                .fluentPut("data", new JSONObject().fluentPut("id", String.valueOf(note.id))));
    }

    private Reply edit(User user, Request q) {
        Note note = note(user, q.param("id"));
        if (note == null) {
            return Reply.code(404, "文件不存在");
        }
        if (q.param("name") != null && !q.param("name").isEmpty()) {
            note.name = q.param("name");
        }
        if (q.param("content") != null) {
            note.content = q.param("content");
            note.length = parseLong(q.param("length"));
        }
        return Reply.code(200, "修改成功");
    }

    /** Deletes a file, or a folder with all it holds; data is true when something was deleted. */
    private Reply delete(User user, String id) {
        Note note = note(user, id);
        if (note == null) {
            return Reply.json(new JSONObject().fluentPut("code", 404).fluentPut("msg", "文件不存在").fluentPut("data", false));
        }
        List<String> gone = new ArrayList<>();
        gone.add(String.valueOf(note.id));
        for (int i = 0; i < gone.size(); i++) {
            String folderId = gone.get(i);
            for (Note child : notesOf(user)) {
                if (child.folderId.equals(folderId)) {
                    gone.add(String.valueOf(child.id));
                }
            }
        }
        notesOf(user).removeIf(n -> gone.contains(String.valueOf(n.id)));
        return Reply.json(new JSONObject().fluentPut("code", 200).fluentPut("msg", "删除成功").fluentPut("data", true));
    }

    private Reply invitationCode(User user) {
        return Reply.json(new JSONObject().fluentPut("code", 200).fluentPut("data", new JSONObject()
                .fluentPut("invitationCode", user.invitationCode)
                .fluentPut("inviterCode", user.inviter == null ? "" : user.inviter.invitationCode)
                .fluentPut("inviterLink", "http://recommend.example/website/index.php?invite=" + user.invitationCode)));
    }

    private Reply bind(User user, String code) {
        if (user.inviter != null) {
            return Reply.code(400, "已填写过邀请码");
        }
        for (User other : users.values()) {
            if (other.invitationCode.equalsIgnoreCase(String.valueOf(code))) {
                if (other == user) {
                    return Reply.code(400, "不能填写自己的邀请码");
                }
                user.inviter = other;
                return Reply.code(200, "填写邀请码成功");
            }
        }
        return Reply.code(404, "邀请码不存在");
    }

    private Reply invitedUsers(User user) {
        JSONArray list = new JSONArray();
        for (User other : users.values()) {
            if (other.inviter == user) {
                String name = other.wechatName.isEmpty() ? other.qqName : other.wechatName;
                list.add(new JSONObject().fluentPut("uid", other.uid).fluentPut("nickname", name)
                        .fluentPut("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(other.createTime * 1000))));
            }
        }
        return Reply.json(new JSONObject().fluentPut("code", 200).fluentPut("data", list));
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
