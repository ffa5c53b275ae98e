/*
 * Shows one cloud note in two editable fields and saves changes back through OfflineFileApi. start
 * passes the note as a serializable "noteData" extra. onCreate binds the views first so that
 * fillNoteData can copy the name and content into them. The save button sends the edited name, the
 * content and its length to editFile while a loading popup is open. On a success code it posts a
 * sticky LabelHolder with the note's folder id so that screens listening for it can refresh.
 */
package com.jalronia.download.ui.v1.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.bean.CloudFileItem;
import com.jalronia.download.api.OfflineFileApi;
import com.jalronia.download.event.LabelHolder;
import com.jalronia.download.util.StatusBarUtil;
import com.jalronia.download.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import com.jalronia.download.R;

// 显示笔记
public class ShowNoteActivity extends BaseActivity {
    private EditText contentEdit;
    private EditText nameEdit;
    /**
     * Copy of the note as received. saveNote compares the fields against it and takes the id and
     * folder id from it. It stays null when the extra is missing.
     */
    private CloudFileItem noteData;

    public static void start(Context context, CloudFileItem noteData) {
        Intent i = new Intent(context, ShowNoteActivity.class);
        i.putExtra("noteData", noteData);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_note);

        StatusBarUtil.setColor(this, Color.parseColor("#F6F6F6"), 0);
        StatusBarUtil.setLightMode(this);

        bindViews();
        fillNoteData();
    }

    private void fillNoteData() {
        // A missing extra leaves both fields empty and noteData null, which saveNote then rejects
        // with a toast.
        noteData = (CloudFileItem) getIntent().getSerializableExtra("noteData");
        if (noteData != null) {
            nameEdit.setText(noteData.getName());
            contentEdit.setText(noteData.getContent());
        }
    }

    private void bindViews() {
        nameEdit = findViewById(R.id.name_edit);
        contentEdit = findViewById(R.id.content_edit);

        findViewById(R.id.close).setOnClickListener(this::onBackClick);
        findViewById(R.id.save_note).setOnClickListener(this::onSaveClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSaveClick(View view) {
        saveNote();
    }

    private void saveNote() {
        try {
            if (noteData != null) {
                // A save only goes out when at least one field differs from the received note, so
                // edits that are typed and then undone count as no change. noteData is not updated
                // after a successful save, so pressing save again with the same edits sends them
                // again.
                if (nameEdit.getText().toString().equals(noteData.getName()) && contentEdit.getText().toString().equals(noteData.getContent())) {
                    ToastUtils.showMessage("未作出修改，无需保存");
                    return;
                }
            }

            // 做个判空
            if (noteData == null) {
                ToastUtils.showMessage("数据为空，保存失败");
                return;
            }

            // 弹框显示加载中
            BasePopupView popupView = new XPopup.Builder(this).asLoading("正在保存...");
            popupView.show();

            // 执行修改操作
            OfflineFileApi.editFile(noteData.getId(),
                    nameEdit.getText().toString(), contentEdit.getText().toString(),
                    contentEdit.getText().toString().length(),
                    new OfflineFileApi.FileCallback<String>() {

                @Override
                public void onSuccess(String responseString) {
                    // The response must parse as a JSON object with a numeric "code". 200 means
                    // saved; any other code puts the server's "msg" into the failure toast.
                    com.alibaba.fastjson.JSONObject jsonObj = (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSON.parse(responseString);
                    // 关闭弹框
                    if (popupView.isShow()) {
                        // Both callbacks close the popup before showing their toast, so the
                        // loading indicator does not sit over the result.
                        popupView.dismiss();
                    }
                    if (jsonObj.getIntValue("code") == 200) {
                        // 修改成功
                        ToastUtils.showMessage("保存笔记成功");

                        // 触发刷新
                        EventBus.getDefault().postSticky(new LabelHolder(noteData.getFolderId()));
                    } else {
                        ToastUtils.showMessage("保存笔记失败，" + jsonObj.getString("msg"));
                    }

                }

                @Override
                public void onFailure(String error) {
                    // 关闭弹框
                    if (popupView.isShow()) {
                        popupView.dismiss();
                    }
                    ToastUtils.showMessage("保存笔记失败，" + error);
                }
            });
        }catch (Exception e) {
            // Only errors thrown while starting the save land here; the callbacks report their own
            // results.
            e.printStackTrace();
            ToastUtils.showMessage("保存失败");
        }
    }
}
