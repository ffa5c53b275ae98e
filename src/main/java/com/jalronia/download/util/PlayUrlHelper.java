/*
 * Builds a name and play address for a download task and launches a player for it. getPlayInfo
 * picks the address by play action, playFromInfo unpacks the result, and startPlayer opens the
 * APlayer screen when the saved player index is 4 and the built-in full-screen player otherwise.
 */
package com.jalronia.download.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.one.aplayer.AplayerActivity;
import com.jalronia.download.bean.DownloadTask;
import com.jalronia.download.bean.PlayInfo;
import com.jalronia.download.manager.DownloadCenter;
import com.jalronia.download.ui.v1.activity.FullScreenPlayerActivity;

public class PlayUrlHelper {

    public static PlayInfo getPlayInfo(final DownloadTask task, final int playAction) {
        String log = "getPlayUrl index:" + playAction;
        String name = task.getName();
        String url = task.getUrl();
        // Only action 0 may re-add the task and swap in a fallback address; actions 1 and 2 return
        // the local path as built, and any other action returns null.
        if (playAction == 0) {
            int state = task.getStatus();
            String playUrl = FileUtils.buildPlayUrl(task.getSavePath(), name);
            //若状态不是1、666、777，尝试添加任务，并检查该播放地址是否可用
            if (state != 1
                    && state != 666
                    && state != 777) {
                try {
                    // The task is re-added before the address is checked; if either step throws,
                    // the local path built above is kept.
                    DownloadCenter.getInstance().addTask(task);
                    if (!FileUtils.isPlayUrlValid(playUrl)) {
                        playUrl = FileUtils.buildFallbackPlayUrl(url, name);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return new PlayInfo(name, playUrl);
        } else if (playAction == 1) {
            String playUrl = FileUtils.buildPlayUrl(task.getSavePath(), name);
            return new PlayInfo(name, playUrl);
        } else if (playAction == 2) {
            String playUrl = FileUtils.buildPlayUrl(task.getSavePath(), name);
            return new PlayInfo(name, playUrl);
        }
        return null;
    }

    public static void playFromInfo(Context context, PlayInfo playInfo) {
        String name = playInfo.getName();
        String playUrl = playInfo.getPlayUrl();
        startPlayer(context, name, playUrl);
    }

    public static void startPlayer(Context context, String name, String playUrl) {
        // A null or empty address stops here with a toast, and no player screen opens.
        if (TextUtils.isEmpty(playUrl)) {
            ToastUtils.showMessage("播放地址错误");
            return;
        }
        String log = "name:" + name + ",playUrl:" + playUrl;
        if (PlayerManager.getPlayerIndex() == 4) {//使用APlayer播放器内核
            // The handler ignores every message the player sends back.
            AplayerActivity.start(context, name, playUrl, "", new Handler() {
                @Override
                public void handleMessage(Message msg) {
                }
            });
        } else {
            FullScreenPlayerActivity.start(context, name, playUrl);
        }
    }

}
