package com.jalronia.download.ui.v2.addtask;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvetra.download.FlashDownloader;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.jalronia.download.R;
import com.jalronia.download.api.CloudApi;
import com.jalronia.download.api.LexiconFilter;
import com.jalronia.download.api.OfflineFileApi;
import com.jalronia.download.api.PermissionHelper;
import com.jalronia.download.api.TaskCreator;
import com.jalronia.download.api.TorrentDownloader;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.config.DownCount;
import com.jalronia.download.constant.MembershipType;
import com.jalronia.download.constant.PlatformType;
import com.jalronia.download.task.TaskLauncher;
import com.jalronia.download.task.TorrentUtils;
import com.jalronia.download.event.LabelHolder;
import com.jalronia.download.magnet.MagnetApi;
import com.jalronia.download.magnet.model.FileData;
import com.jalronia.download.magnet.model.FolderData;
import com.jalronia.download.magnet.api.callback.UrlCallback;
import com.jalronia.download.offline.ui.activity.FileListActivity;
import com.jalronia.download.ui.v1.activity.BuyVipActivity;
import com.jalronia.download.ui.v1.activity.LoginActivity;
import com.jalronia.download.ui.v2.addtask.model.SearchItem;
import com.jalronia.download.util.ActivityUtil;
import com.jalronia.download.util.HashUtils;
import com.jalronia.download.util.ToastUtils;
import com.jalronia.download.dialog.LoadingDialog;
import com.xunlei.downloadlib.parameter.TorrentFileInfo;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddTaskHelper {

    private String tag = AddTaskHelper.class.getSimpleName();

    /**
     * Holds the popup from the latest showConfirmPopup call; its beforeShow hook reads this field,
     * so it must be assigned before show() runs.
     */
    private ConfirmPopupView confirmPopup;

    /**
     * 处理magnet链接的下载任务，获取文件列表，页面展示和选择
     */
    private void startMagnetTask(Context context, String url, boolean isAutoSync) {
        // Only magnet URIs are accepted; anything else gets a toast and returns before the loading
        // dialog is created.
        if (url.startsWith("magnet:?")) {

        } else {
            ToastUtils.showMessage("只支持magnet下载链接");
            return;
        }

        // Passed into FolderData when a torrent is parsed locally, and used as the lookup key for
        // remote magnet parsing.
        String hash = HashUtils.extractHash(url);

        Activity activity = ActivityUtil.getActivity(context);
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        // Each outcome path below dismisses this dialog before it opens the file list or shows a
        // toast.
        loadingDialog.show("正在解析磁力...");

        // The configured parse mode chooses between fetching the .torrent file and parsing it on
        // the device, or asking the magnet service for the file list.
        if (AppConfig.parseFileListType == PlatformType.TORRENT) {
            // 检查缓存
            String torrentPath = AppConfig.downloadDir + HashUtils.extractHashDecoded(url) + ".torrent";

            File torrentFile = new File(torrentPath);
            // A torrent cached by an earlier fetch skips the download; because the name comes from
            // the decoded hash, the same magnet link maps to the same path.
            if (torrentFile.exists()) {
                // With auto-sync, the link is registered in the cloud folder using the torrent's
                // display name and total size before the file list opens.
                if (isAutoSync) {
                    uploadCloud(context, url, TorrentUtils.getDisplayName(torrentPath), TorrentUtils.getTotalSize(torrentPath));
                }
                loadingDialog.dismiss();
                // 解析文件列表
                FolderData folderData = buildFolderData(hash, torrentPath);
                // The parent path carries the original magnet URL into the file list screen.
                folderData.setParentPath(url);
                FileListActivity.launch(context, folderData);
                return;
            }

            // 下载种子文件
            TorrentDownloader.createTask(url, AppConfig.downloadDir,
                    HashUtils.extractHashDecoded(url) + ".torrent",
                    new TorrentDownloader.TaskCallback() {
                        // filePath is where the downloader wrote the torrent; the same steps as on
                        // a cache hit then run on it.
                        @Override
                        public void onTaskSuccess(long taskId, String filePath) {
                            if (isAutoSync) {
                                String fileName = TorrentUtils.getDisplayName(filePath);
                                long fileSize = TorrentUtils.getTotalSize(filePath);
                                uploadCloud(context, url, fileName, fileSize);
                            }
                            loadingDialog.dismiss();
                            // 解析文件列表
                            FolderData folderData = buildFolderData(hash, filePath);
                            folderData.setParentPath(url);
                            FileListActivity.launch(context, folderData);
                        }
                        @Override
                        public void onTaskFailure(long taskId, int errorCode) {
                            // Deletes a partial torrent so the cache check does not treat it as
                            // valid next time; delete errors are only logged.
                            try {
                                File file = new File(torrentPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            loadingDialog.dismiss();
                            // The downloader's numeric error code is shown to the user unchanged.
                            ToastUtils.showMessage("" + errorCode);
                        }
                    });
        } else if (AppConfig.parseFileListType == PlatformType.MAGNET) {
            // Remote parsing: the service returns FolderData directly, so no torrent file is
            // stored on the device.
            MagnetApi.getInstance().parseMagnet(hash, new UrlCallback() {
                @Override
                public void onSuccess(FolderData folderData) {
                    loadingDialog.dismiss();
                    if (folderData == null) {
                        ToastUtils.showMessage("");
                    } else {
                        // A folder name equal to the literal text "null" is treated as an empty
                        // file list.
                        if (folderData.getFolderName().equals("null")) {
                            ToastUtils.showMessage("解析失败，失败原因：文件列表为空");
                        } else {
                            if (isAutoSync) {
                                // The size arrives as a string and is parsed to long here; a
                                // non-numeric size throws NumberFormatException.
                                uploadCloud(context, url, folderData.getFolderName(), Long.parseLong(folderData.getSize()));
                            }
                            folderData.setParentPath(url);
                            FileListActivity.launch(context, folderData);
                        }
                    }
                }
                @Override
                public void onFailure(String error) {
                    loadingDialog.dismiss();
                    ToastUtils.showMessage("" + error);
                }
            });
        }
    }

    /**
     * 提示下载次数已用完的弹窗
     */
    private void showOfflineQuotaDialog(Context context) {
        // Shown to non-VIP users who have no local downloads left; the text comes from AppConfig.
        showConfirmPopup(context, AppConfig.addTaskBuyVipTips);
    }

    /**
     * Prompt shown when a logged-in user without VIP asks for online play.
     */
    private void showPlayerQuotaDialog(Context context) {
        showConfirmPopup(context, AppConfig.addTaskPlayerBuyVipTips);
    }

    /**
     * Shown when the cloud service answers an auto-sync upload with code 408.
     */
    private void showVipDialog(Context context) {
        showConfirmPopup(context, AppConfig.uploadCloudBuyVipTips);
    }

    /**
     * Turns a local torrent file into FolderData: one FileData per sub-file with its name, size
     * and real index as strings, and for the folder the display name, total size, file count and
     * the given hash.
     */
    private FolderData buildFolderData(String hash, String filePath) {
        List<FileData> list = new ArrayList<>();
        // Reads the torrent's sub-file table through the download library's task helper; the order
        // of the list follows that table.
        for (TorrentFileInfo info : com.xunlei.downloadlib.XLTaskHelper.instance().getTorrentInfo(filePath).mSubFileInfo) {
            FileData fileData = new FileData();
            fileData.setFileName(info.mFileName);
            fileData.setFileSize("" + info.mFileSize);
            fileData.setIndex("" + info.mRealIndex);
            list.add(fileData);
        }
        return new FolderData(TorrentUtils.getDisplayName(filePath),
                "" + TorrentUtils.getTotalSize(filePath),
                "" + TorrentUtils.getFileCount(filePath), hash, list);
    }

    /**
     * 处理种子的下载链接，获取文件列表，预览和下载选择
     */
    public void startTorrentTask(Context context, String url, boolean isAutoSync, AddTaskType engine, AddTaskCallback callback) {
        // onLoading fires before the cache check, so the caller shows loading even when a cache
        // hit completes synchronously.
        callback.onLoading();
        // 检查缓存
        String torrentPath = AppConfig.downloadDir + HashUtils.extractHashDecoded(url) + ".torrent";
        // Maps the engine to the platform number stored in SearchItem: FLASH 1, THUNDER 0,
        // THUNDER2 3; any other engine keeps the default of 1.
        int platform = 1;
        if (engine == AddTaskType.FLASH) {
            platform = 1;
        } else if (engine == AddTaskType.THUNDER) {
            platform = 0;
        } else if (engine == AddTaskType.THUNDER2) {
            platform = 3;
        }
        File torrentFile = new File(torrentPath);
        // A cache hit answers synchronously with the existing path, and no download is started.
        if (torrentFile.exists()) {
            if (isAutoSync) {
                uploadCloud(context, url, TorrentUtils.getDisplayName(torrentPath), TorrentUtils.getTotalSize(torrentPath));
            }
            callback.onSuccess(new SearchItem(url, torrentPath, platform));
            return;
        }
        // Only the three torrent-capable engines fetch the torrent; any other engine value reports
        // an error through the callback.
        switch (engine) {
            default:
                callback.onError("");
                break;
            case THUNDER:
            case THUNDER2:
            case FLASH: {
                // Effectively final copy of platform so that the anonymous callback can capture
                // it.
                int p = platform;
                TorrentDownloader.createTask(url, AppConfig.downloadDir,
                        HashUtils.extractHashDecoded(url) + ".torrent",
                        new TorrentDownloader.TaskCallback() {
                            @Override
                            public void onTaskSuccess(long taskId, String filePath) {
                                if (isAutoSync) {
                                    String fileName = TorrentUtils.getDisplayName(filePath);
                                    long fileSize = TorrentUtils.getTotalSize(filePath);
                                    uploadCloud(context, url, fileName, fileSize);
                                }
                                callback.onSuccess(new SearchItem(url, filePath, p));
                            }
                            @Override
                            public void onTaskFailure(long taskId, int errorCode) {
                                // Removes a partial file so the cache check above does not reuse
                                // it on the next attempt.
                                try {
                                    File file = new File(torrentPath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                callback.onError("");
                            }
                        });
                break;
            }
        }
    }

    /**
     * Reads the remaining local download count and passes it to the callback on the caller's
     * thread.
     */
    public void enableDownCount(DownCountCallback callback) {
        int downCount = DownCount.getRemainingCount();
        callback.onDownCount(downCount);
    }

    /**
     * 添加任务
     */
    public void addTask(Context context, String url, boolean isAutoSync, AddTaskType engine, AddTaskCallback callback) {
        // TextUtils.isEmpty rejects both null and empty input before any engine-specific handling.
        if (TextUtils.isEmpty(url)) {
            callback.onError("请输入下载链接");
            return;
        }
        // 屏蔽敏感词
        if (LexiconFilter.hasMagnetWord(url)) {
            // Links containing a filtered word are rejected here before any engine runs.
            callback.onError("");
            return;
        }

        // 离线下载专用通道
        if (engine == AddTaskType.OFFLINE2) {
            String tempUrl = url;
            if (url.startsWith("thunder://")) {
                tempUrl = FlashDownloader.convertThunderLink(url);
            }
            if (tempUrl.startsWith("magnet:?")) {
                boolean isVip = UserSession.hasVipInfo();
                // startMagnetTask reports only through its own dialog, toasts and the file list
                // screen, so the callback receives no call on this path.
                startMagnetTask(context, tempUrl, isAutoSync);
                return;
            }
            if (tempUrl.startsWith("thunder://") ||
                    tempUrl.startsWith("") ||
                    tempUrl.startsWith("ftp://") ||
                    tempUrl.startsWith("http://") || tempUrl.startsWith("https://")) {
                boolean isVip = UserSession.hasVipInfo();
                addUrlTask(context, tempUrl, isAutoSync, engine, callback);
                return;
            }
            callback.onError("错误的解析链接");
            if (tempUrl.startsWith("magnet:?")) {
                startMagnetTask(context, tempUrl, isAutoSync);
                return;
            }
            callback.onError("错误的解析链接");
            return;
        }

        // 在线播放
        if (engine == AddTaskType.PLAYER) {
            // Online play needs a logged-in user and then VIP; non-VIP users get both a toast and
            // the upgrade popup.
            if (UserSession.getUserInfo() == null) {
                ToastUtils.showMessage("");
                LoginActivity.start(context);
                return;
            }
            if (!UserSession.hasVipInfo()) {
                ToastUtils.showMessage(AppConfig.addTaskPlayerBuyVipTips);
                showPlayerQuotaDialog(context);
            } else {
                // The playback task is handed off directly; the callback receives no call on this
                // path.
                TaskLauncher.addPlayerTask(context, url, isAutoSync);
            }
            return;
        }

        // 离线下载
        if (engine == AddTaskType.OFFLINE) {
            // Offline download reports only through toasts and dialogs; the callback is not used.
            startOfflineDownload(context, url, isAutoSync);
            return;
        }

        // 普通下载任务调用各种引擎
        String tempUrl = url;
        // Thunder links are decoded to their underlying URL before the scheme checks, so a decoded
        // magnet link takes the torrent path.
        if (url.startsWith("thunder://")) {
            tempUrl = FlashDownloader.convertThunderLink(url);
        }
        if (tempUrl.startsWith("magnet:?")) {
            // 检查下载次数是否已用完
            boolean isVip = UserSession.hasVipInfo();
            // VIP users skip the local quota; others need at least one remaining download. For
            // example, a count of 0 opens the quota popup and the callback receives nothing.
            if (isVip || DownCount.getRemainingCount() > 0) {
                startTorrentTask(context, tempUrl, isAutoSync, engine, callback);
            } else {
                showOfflineQuotaDialog(context);
                return;
            }
            return;
        }
        if (tempUrl.startsWith("thunder://") ||
                tempUrl.startsWith("") ||
                tempUrl.startsWith("ftp://") ||
                tempUrl.startsWith("http://") || tempUrl.startsWith("https://")) {
            // 检查下载次数是否已用完
            boolean isVip = UserSession.hasVipInfo();
            if (isVip || DownCount.getRemainingCount() > 0) {
                addUrlTask(context, tempUrl, isAutoSync, engine, callback);
            } else {
                showOfflineQuotaDialog(context);
            }
            return;
        }
        // Any link that no branch above matched is reported as invalid.
        callback.onError("错误的解析链接");
    }

    /**
     * 按所选引擎添加普通链接的下载任务
     */
    public void addUrlTask(Context context, String url, boolean isAutoSync, AddTaskType engine, AddTaskCallback callback) {
        // Each engine maps to a different TaskCreator entry point; THUNDER2 and OFFLINE2 share the
        // file-task entry. Engines without a case, such as PLAYER or OFFLINE, report an error, and
        // successful cases never call onSuccess.
        switch (engine) {
            default:
                callback.onError("");
                break;
            case THUNDER: {
                // With auto-sync, each engine registers the link in the cloud folder before it
                // creates the task.
                if (isAutoSync) {
                    uploadCloud(context, url, FlashDownloader.getFileName(url), url.length());
                }
                TaskCreator.addTaskByUrl(context, url);
                break;
            }
            case THUNDER2:
            case OFFLINE2: {
                if (isAutoSync) {
                    uploadCloud(context, url, FlashDownloader.getFileName(url), url.length());
                }
                TaskCreator.addFileTaskByUrl(context, url);
                break;
            }
            case FLASH: {
                if (isAutoSync) {
                    uploadCloud(context, url, FlashDownloader.getFileName(url), url.length());
                }
                TaskCreator.addFlashTask(context, url);
                break;
            }
        }
    }

    /**
     * 检查剪切板，并粘贴到输入框中
     */
    public void checkClipboard(Context context, ClipboardCallback callback) {
        // Reads the first clip item as trimmed text. A missing clip, an empty clip or an item
        // without text throws inside the try and leaves url null, so nothing is shown.
        ClipboardManager manager = (ClipboardManager)context.getSystemService( Context.CLIPBOARD_SERVICE);
        String url = null;
        try {
            ClipData clip = manager.getPrimaryClip();
            ClipData.Item item = clip.getItemAt(0);
            url = item.getText().toString().trim();
        } catch (Exception e) {

        }
        if (url != null) {
            Pattern urlPattern = Pattern.compile("");
            Matcher matcher = urlPattern.matcher(url);
            if (matcher.find()) {
                String urlText = matcher.group();
                boolean isUrl = url.equals(urlText);
                if (isUrl) {
                    url = "" + url;
                }
            }
            if (url.startsWith("ftp://") || url.startsWith("thunder://") ||
                    url.startsWith("") || url.startsWith("magnet")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("检测到粘贴板中有下载链接，是否下载？");
                // Copied to a final local so the click listener can capture it, because url may
                // have been reassigned above.
                final String finalUrl = url;
                builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onUrlPasted(finalUrl);
                    }
                });
                builder.setNegativeButton("", null);
                builder.show();
                // The clipboard is cleared as soon as the prompt is shown, whether or not the user
                // confirms.
                manager.setPrimaryClip(ClipData.newPlainText("", ""));// 粘贴一次之后清除内容
            }
        }
    }

    /**
     * 拉取离线下载剩余次数
     */
    public void queryRemainingCount(Context context, RemainingCountCallback callback) {
        // The allowance depends on membership: non-VIP users get offlineNormalCount, VIP and
        // VIP_PLUS get offlineVipCount, SVIP gets offlineSvipCount, and any other VIP type leaves
        // 0.
        if (UserSession.getUserInfo() != null) {
            int remainingTotalNumber = 0; // 按会员类型确定的离线下载任务总数量
            if (!UserSession.hasVipInfo()) {
                remainingTotalNumber = AppConfig.offlineNormalCount;
            } else {
                int type = UserSession.getUserInfo().getVipInfo().getVipType();
                if (type == MembershipType.VIP || type == MembershipType.VIP_PLUS) {
                    remainingTotalNumber = AppConfig.offlineVipCount;
                } else if (type == MembershipType.SVIP) {
                    remainingTotalNumber = AppConfig.offlineSvipCount;
                }
            }
            int finalRemainingTotalNumber = remainingTotalNumber;
            CloudApi.getDownCount(new CloudApi.ResultCallback<Integer>() {
                @Override
                public void onError(String errorMessage) {
                    callback.onRemainingError("获取当前剩余次数失败,错误信息：" + errorMessage);
                }
                @Override
                public void onSuccess(Integer offlineCount) {
                    // Remaining is the allowance minus the server's count; for example, 10 allowed
                    // and 3 returned gives 7, and the result is negative when the count exceeds
                    // the allowance.
                    int remain = finalRemainingTotalNumber - offlineCount;
                    callback.onRemainingCount(remain);
                }
            });
        } else {
            // Logged-out users get an error instead of a count, and no network call is made.
            callback.onRemainingError("登录后使用离线下载");
        }
    }

    public void startOfflineDownload(Context context, String url, boolean isAutoSync) {
        // Checks run in order: login, non-empty URL, magnet scheme. Only after all three pass are
        // storage permissions requested, and the work continues in OfflinePermissionCallback.
        if (UserSession.getUserInfo() == null) {
            ToastUtils.showMessage("");
            LoginActivity.start(context);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(context,"请输入下载链接", Toast.LENGTH_SHORT).show();
            return;
        }
        // 目前只支持磁链离线下载任务
        if (!url.startsWith("magnet:?")) {
            Toast.makeText(context,"离线下载只支持magnet链接", Toast.LENGTH_SHORT).show();
            return;
        }

        // Read and write storage permissions are requested together; the callback keeps this
        // helper, the URL and the auto-sync flag for the parse step.
        PermissionHelper.requestPermissions(context, new OfflinePermissionCallback(this, url, context, isAutoSync),
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 弹出升级VIP的弹窗
     */
    public void showConfirmPopup(Context context, String msg) {
        // The confirm button leads to login when no user is logged in, and to the VIP purchase
        // screen otherwise.
        XPopup.Builder builder = new XPopup.Builder(context);
        builder.setPopupCallback(new XPopupCallback() {
            @Override
            public void onShow(BasePopupView popupView) {

            }
            @Override
            public boolean onBackPressed(BasePopupView popupView) {
                return false;
            }
            @Override
            public void beforeShow(BasePopupView popupView) {
                // Runs before display and styles the popup through the confirmPopup field, which
                // is assigned below before show() is called.
                confirmPopup.getContentTextView().setTextColor(Color.BLACK);
                // Context.getColor needs API 23 (M); older devices parse the theme color string
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    confirmPopup.getConfirmTextView().setTextColor(context.getColor(R.color.textWhiteColor));
                } else {
                    confirmPopup.getConfirmTextView().setTextColor(Color.parseColor(AppConfig.themeColor));
                }
            }
            @Override
            public void onCreated(BasePopupView popupView) {

            }
            @Override
            public void onDismiss(BasePopupView popupView) {

            }
        });
        // A second call replaces this field with the newer popup, and beforeShow then styles that
        // one.
        confirmPopup = builder.asConfirm("", msg,
                "", "", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (UserSession.getUserInfo() == null) {
                            LoginActivity.start(context);
                        } else {
                            BuyVipActivity.launch(context);
                        }
                    }
                }, null, false);
        confirmPopup.show();
    }

    /**
     * Registers the link as a file in the current cloud folder. Failures are ignored, code 200
     * posts a LabelHolder event with the folder id, and code 408 opens the VIP popup.
     */
    public void uploadCloud(Context context, String url, String name, long size) {
        OfflineFileApi.createFileById(OfflineFileApi.getFolderId(), name, url, size, new OfflineFileApi.FileCallback<String>() {
            @Override
            public void onFailure(String error) {
            }
            @Override
            public void onSuccess(String s) {
                // The response body is parsed as a JSON object; codes other than 200 and 408 do
                // nothing.
                JSONObject object = (JSONObject) JSON.parse(s);
                if (object.getIntValue("code") == 200) {
                    // Posted as sticky, so a subscriber that registers after this upload still
                    // receives the latest folder id.
                    EventBus.getDefault().postSticky(new LabelHolder(OfflineFileApi.getFolderId()));
                } else if (object.getIntValue("code") == 408) {
                    showVipDialog(context);
                }
            }
        });
    }

}
