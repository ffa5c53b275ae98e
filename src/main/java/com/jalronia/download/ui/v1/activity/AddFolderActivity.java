/*
 * Asks for a folder name and creates that folder on the server inside the folder returned by
 * OfflineFileApi.getFolderId(). Submitting shows a loading popup, calls
 * OfflineFileApi.createFolder, and closes the popup in both callbacks. A JSON reply with code 200
 * toasts the server message, posts a sticky LabelHolder for that parent folder and finishes. Any
 * other code, or a failure, keeps the screen open with an error toast.
 */
package com.jalronia.download.ui.v1.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.jalronia.download.R;
import com.jalronia.download.api.OfflineFileApi;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.event.LabelHolder;
import com.jalronia.download.util.StatusBarUtil;
import com.jalronia.download.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class AddFolderActivity extends BaseActivity {
    private EditText folderNameInput;

    public static void start(Context context) {
        Intent intent = new Intent(context, AddFolderActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_folder);
        // The status bar gets a light color, and light mode is then switched on so the bar matches
        // the screen.
        StatusBarUtil.setColor(this, Color.parseColor("#F6F6F6"), 0);
        StatusBarUtil.setLightMode(this);

        initViews();
    }

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        folderNameInput = findViewById(R.id.et_name);
        findViewById(R.id.save).setOnClickListener(this::onSubmitClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSubmitClick(View view) {
        // Only a zero-length name is rejected, so whitespace passes; a name of two spaces has
        // length 2 and is sent as is.
        if (TextUtils.isEmpty(folderNameInput.getText())) {
            ToastUtils.showMessage("文件夹名称不能为空");
        } else {
            BasePopupView loadingPopup = new XPopup.Builder(this).asLoading("正在添加文件夹...");
            loadingPopup.show();
            OfflineFileApi.createFolder(OfflineFileApi.getFolderId(), folderNameInput.getText().toString(), new OfflineFileApi.FileCallback<String>() {
                @Override
                public void onFailure(String errMessage) {
                    if (loadingPopup.isShow())
                        loadingPopup.dismiss();
                    ToastUtils.showMessage("添加文件夹失败，" + errMessage);
                }

                @Override
                public void onSuccess(String jsonString) {
                    // The reply is cast to a JSONObject, so a body that parses to an array or a
                    // plain value would throw here.
                    com.alibaba.fastjson.JSONObject taskJson = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSON.parse(jsonString);
                    // Dismissed before the code check, so the loading popup closes for every reply
                    // code.
                    if (loadingPopup.isShow()) loadingPopup.dismiss();
                    if (taskJson.getIntValue("code") == 200) {
                        ToastUtils.showMessage(taskJson.getString("msg"));
                        // Sticky, so a subscriber that registers after this screen finishes still
                        // receives the id of the folder that changed.
                        EventBus.getDefault().postSticky(new LabelHolder(OfflineFileApi.getFolderId()));
                        AddFolderActivity.this.finish();
                    } else {
                        ToastUtils.showMessage("添加文件夹失败，" + taskJson.getString("msg"));
                    }
                }
            });
        }
    }
}
