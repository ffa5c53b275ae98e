/*
 * Centred dialog that lets the user define a custom website by name and URL and stores it with
 * LitePal as a CustomWebSiteEntity. setupViews, run from onCreate, wires the two inputs, a clear
 * button for each input and the confirm button. Each input's watcher shows or hides its own clear
 * button depending on whether that field is empty. Confirming calls saveWebSite, which checks the
 * fields and rejects a name that already exists in the database. On a successful save it posts a
 * SiteHolder event and closes the dialog.
 */
package com.jalronia.download.ui.v2.ui.popup;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.hjq.shape.view.ShapeButton;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.jalronia.download.entity.CustomWebSiteEntity;
import com.jalronia.download.event.SiteHolder;
import com.jalronia.download.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class AddWebSitePopup extends CenterPopupView {

    private EditText nameInput;
    private EditText urlInput;

    private ShapeButton confirmButton;
    private ImageView clearNameButton;
    private ImageView clearUrlButton;

    /**
     * Applied only when non-empty. The one constructor leaves both empty, so nothing is pre-filled
     * unless these are assigned elsewhere.
     */
    private String presetName = "";
    private String presetUrl = "";

    public AddWebSitePopup(Context context) {
        super(context);
    }

    private void setupViews() {
        // Paints the dialog container white, using the corner radius from the popup's settings.
        findViewById(2131296901).setBackground(XPopupUtils.createDrawable(0xFFFFFFFF, popupInfo.borderRadius));

        confirmButton = findViewById(2131296906);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(nameInput.equals(""))
                    ToastUtils.showMessage("名称不能为空");
                else if (urlInput.equals(""))
                    ToastUtils.showMessage("网址不能为空");
                else {
                    saveWebSite();
                }
            }
        });

        nameInput = findViewById(2131296547);
        urlInput = findViewById(2131296549);

        // The presets are set before the watchers are attached, so they do not trigger the
        // clear-button logic.
        if(!TextUtils.isEmpty(presetName))
            nameInput.setText(presetName);
        if(!TextUtils.isEmpty(presetUrl))
            urlInput.setText(presetUrl);

        // This watcher uses clearNameButton, which is only looked up further down. That works only
        // because no text change happens before the lookup, so any new setText placed above it
        // needs the lookups moved up first.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field hides its clear button, and any text shows it.
                if(s.toString().equals(""))
                    clearNameButton.setVisibility(View.GONE);
                else
                    clearNameButton.setVisibility(View.VISIBLE);
                refreshConfirmState();
            }
        });

        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().equals(""))
                    clearUrlButton.setVisibility(View.GONE);
                else
                    clearUrlButton.setVisibility(View.VISIBLE);
                refreshConfirmState();
            }
        });

        clearNameButton = findViewById(2131296637);
        clearUrlButton = findViewById(2131296638);

        clearNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher above, which then hides this button.
                nameInput.setText("");
            }
        });
        clearUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urlInput.setText("");
            }
        });


        refreshConfirmState();
    }

    private void refreshConfirmState() {
    }

    private void saveWebSite() {
        if(nameInput.getText().toString().equals("")) {
            ToastUtils.showMessage("名称不能为空");
            return;
        } else if (urlInput.getText().toString().equals("")) {
            ToastUtils.showMessage("网址不能为空");
            return;
        } else if (!urlInput.getText().toString().startsWith("http://") && !urlInput.getText().toString().startsWith("https://")) {
            ToastUtils.showMessage("网址必须以http://或https://开头");
            return;
        }

        // Names must be unique: if an exact-match query on the name column returns any row, the
        // save is abandoned with a prompt to rename. The same URL may be stored more than once.
        if(LitePal.where("name = ?", nameInput.getText().toString()).find(CustomWebSiteEntity.class).size() > 0) {
            ToastUtils.showMessage("名称已存在，请重命名");
            return;
        }

        CustomWebSiteEntity customWebSiteEntity = new CustomWebSiteEntity(nameInput.getText().toString(), urlInput.getText().toString());

        // Only a successful save notifies subscribers and closes the dialog. On failure the dialog
        // stays open with the input kept, so the user can retry.
        if(customWebSiteEntity.save()) {
            ToastUtils.showMessage("保存成功");
            EventBus.getDefault().post(new SiteHolder(customWebSiteEntity));
            dismiss();
        } else {
            ToastUtils.showMessage("保存失败");
        }
    }

    @Override
    protected int getImplLayoutId() {
        return 2131493112;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // setupViews looks up views in the inflated layout, so it must run after super.onCreate.
        setupViews();
    }
}
