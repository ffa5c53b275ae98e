/*
 * Takes a download link and a file name and registers the link as a file in the offline folder
 * from OfflineFileApi.getFolderId(). submitLink decodes thunder links and accepts only magnet,
 * thunder, ed2k, ftp, http and https prefixes. It then fills the name field and hands the link to
 * addFile, which reads that field when it calls OfflineFileApi.createFile. For a magnet link with
 * the parse-title box checked, the name and total size come from a .torrent file in
 * AppConfig.torrentDir named by the link's decoded hash. When that file is missing it is fetched
 * with TorrentDownloader first, and the rest of the flow runs in its callback.
 */
package com.jalronia.download.ui.v1.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.norvetra.download.FlashDownloader;
import com.jalronia.download.R;
import com.jalronia.download.api.OfflineFileApi;
import com.jalronia.download.api.TorrentDownloader;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.event.LabelHolder;
import com.jalronia.download.task.TorrentUtils;
import com.jalronia.download.ui.v2.addtask.AddTaskHelper;
import com.jalronia.download.util.HashUtils;
import com.jalronia.download.util.StatusBarUtil;
import com.jalronia.download.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class AddNoteActivity extends BaseActivity {
    /**
     * When checked, magnet links take their name and size from the torrent instead of from the
     * link itself.
     */
    private MaterialCheckBox parseTitleCheckBox;
    private EditText linkInput;
    private EditText fileNameInput;
    /**
     * Visible only while linkInput holds text; clicking it empties the field.
     */
    private ImageView clearInputButton;

    public static void start(Context context) {
        Intent intent = new Intent(context, AddNoteActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        StatusBarUtil.setColor(this, Color.parseColor("#F6F6F6"), 0);
        StatusBarUtil.setLightMode(this);

        initViews();
    }

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        parseTitleCheckBox = findViewById(R.id.parse_title);
        fileNameInput = findViewById(R.id.et_name);
        linkInput = findViewById(R.id.link);
        clearInputButton = findViewById(R.id.clear_input);
        linkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Runs after every edit, including the setText("") from the clear button, so clearing
            // the field also hides the button.
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearInputButton.setVisibility(View.INVISIBLE);
                } else {
                    clearInputButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // The watcher fires only on later edits, so the initial visibility is set here from
        // whatever text the field starts with.
        if (TextUtils.isEmpty(linkInput.getText().toString())) {
            clearInputButton.setVisibility(View.INVISIBLE);
        } else {
            clearInputButton.setVisibility(View.VISIBLE);
        }
        clearInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkInput.setText("");
            }
        });
        findViewById(R.id.save).setOnClickListener(this::onSubmitClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSubmitClick(View view) {
        submitLink();
    }

    private void submitLink() {
        // Only an empty field is rejected here; other bad input is caught by the prefix check
        // below, so "abc" reaches the final else and shows the invalid-link toast.
        if (TextUtils.isEmpty(linkInput.getText())) {
            ToastUtils.showMessage("内容不能为空");
        } else {
            String text = linkInput.getText().toString();
            // Thunder links are decoded to their real address first
            if (text.startsWith("thunder://")) {
                text = FlashDownloader.convertThunderLink(text);
            }
            // Assigned on every branch that reaches the shared setText and addFile below; the
            // async magnet branch returns instead and uses its own locals.
            long fileSize;
            String filename;
            if (text.startsWith("magnet:?") || text.startsWith("thunder://") || text.startsWith("ed2k://") || text.startsWith("ftp://") || text.startsWith("http://") || text.startsWith("https://")) {
                if (text.startsWith("magnet:?")) {
                    if (parseTitleCheckBox.isChecked()) {
                        // The title is read from the torrent file, which is fetched first if not cached
                        String tempFilePath = AppConfig.torrentDir + HashUtils.extractHashDecoded(text) + ".torrent";
                        File file = new File(tempFilePath);
                        // Any existing file counts as cached, which is why the failure callback
                        // deletes a partial file at this path.
                        if (!file.exists()) {
                            BasePopupView loadingPopup = new XPopup.Builder(this).asLoading("正在解析标题...");
                            loadingPopup.show();
                            // The torrent is saved in AppConfig.torrentDir under the same
                            // hash-based name as tempFilePath, so a later submit of this link
                            // finds it at this path.
                            TorrentDownloader.createTask(text, AppConfig.torrentDir, HashUtils.extractHashDecoded(text) + ".torrent", new TorrentDownloader.TaskCallback() {
                                @Override
                                public void onTaskSuccess(long taskId, String torrentPath) {
                                    if (loadingPopup.isShow()) loadingPopup.dismiss();
                                    ToastUtils.showMessage("解析标题成功");
                                    String filename = TorrentUtils.getDisplayName(torrentPath);
                                    long fileSize = TorrentUtils.getTotalSize(torrentPath);
                                    // The name field must be filled before addFile, because
                                    // addFile reads the name from fileNameInput rather than from a
                                    // parameter.
                                    fileNameInput.setText(filename);
                                    fileNameInput.setSelection(fileNameInput.getText().length());
                                    addFile(linkInput.getText().toString(), fileSize);
                                }

                                @Override
                                public void onTaskFailure(long taskId, int errCode) {
                                    // Removing the file keeps a partial download from passing the
                                    // exists() check on the next submit and being read as a cached
                                    // torrent.
                                    try {
                                        File tempFile = new File(tempFilePath);
                                        if (tempFile.exists()) {
                                            tempFile.delete();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (loadingPopup.isShow())
                                        loadingPopup.dismiss();
                                    ToastUtils.showMessage("解析标题失败");
                                }
                            });
                            // Returning skips the shared setText and addFile below; on success the
                            // callback does both itself, and on failure nothing is added.
                            return;
                        } else {
                            // The torrent is cached, so the name and size are read synchronously
                            // and no loading popup is needed.
                            filename = TorrentUtils.getDisplayName(tempFilePath);
                            fileSize = TorrentUtils.getTotalSize(tempFilePath);
                        }
                    } else {
                        // With the box unchecked, the name is taken from the link by
                        // FlashDownloader.getFileName, as for non-magnet links.
                        filename = FlashDownloader.getFileName(text);
                        fileSize = filename.length();
                    }
                } else {
                    filename = FlashDownloader.getFileName(text);
                    fileSize = filename.length();
                }
                // Filling the field before addFile is required because addFile sends
                // fileNameInput's text as the file name; setSelection then puts the cursor after
                // it.
                fileNameInput.setText(filename);
                fileNameInput.setSelection(fileNameInput.getText().length());
                addFile(linkInput.getText().toString(), fileSize);
            } else {
                ToastUtils.showMessage("请输入正确的文件链接");
            }
        }
    }

    /**
     * Uploads to the folder from getFolderId(), named from fileNameInput, so callers fill that
     * field first. Code 200 finishes the screen. Code 408 shows AppConfig.addFileBuyVipTips in a confirm
     * popup and keeps the screen open. Any other code shows the server message.
     */
    public void addFile(String addTaskUrl, long fileSize) {
        BasePopupView loadingPopup = new XPopup.Builder(this).asLoading("正在添加文件...");
        loadingPopup.show();
        OfflineFileApi.createFile(OfflineFileApi.getFolderId(), fileNameInput.getText().toString(), addTaskUrl, fileSize, new OfflineFileApi.FileCallback<String>() {
            @Override
            public void onFailure(String errMessage) {
                if (loadingPopup.isShow()) loadingPopup.dismiss();
                ToastUtils.showMessage("添加文件失败，" + errMessage);
            }

            @Override
            public void onSuccess(String jsonString) {
                com.alibaba.fastjson.JSONObject taskJson = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSON.parse(jsonString);
                // Dismissed before branching, so every reply code closes the loading popup,
                // including 408, where the screen stays open.
                if (loadingPopup.isShow()) loadingPopup.dismiss();
                if (taskJson.getIntValue("code") == 200) {
                    ToastUtils.showMessage(taskJson.getString("msg"));
                    // Sticky, so a subscriber that registers after this screen finishes still gets
                    // the folder id to refresh.
                    EventBus.getDefault().postSticky(new LabelHolder(OfflineFileApi.getFolderId()));
                    AddNoteActivity.this.finish();
                } else if (taskJson.getIntValue("code") == 408) {
                    new AddTaskHelper().showConfirmPopup(AddNoteActivity.this, AppConfig.addFileBuyVipTips);
                } else {
                    ToastUtils.showMessage("添加文件失败，" + taskJson.getString("msg"));
                }
            }
        });
    }
}
