/*
 * Lets the user enter a name and a URL and stores them as a new SearchUrlEntity row through
 * LitePal. start() passes prefill values as the "name" and "url" extras, and initViews copies them
 * into the two fields before it attaches any listeners. Each text change toggles that field's
 * clear icon and re-runs updateSaveButton, so Save is enabled only while both fields hold text.
 * Tapping Save runs saveUrl. saveUrl checks the fields again, rejects a name that is already
 * stored, saves the row and closes the screen on success.
 */
package com.jalronia.download.ui.v2.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalronia.download.R;
import com.jalronia.download.base.BaseActivity;
import com.jalronia.download.entity.SearchUrlEntity;
import com.jalronia.download.util.StatusBarUtil;
import com.jalronia.download.util.ToastUtils;

import org.litepal.LitePal;

import java.util.List;

public class AddSearchUrlActivity extends BaseActivity {

    private EditText nameEdit;
    private EditText urlEdit;
    private TextView saveButton;
    private ImageView clearNameButton;
    private ImageView clearUrlButton;

    /**
     * Both extras should be non-null, since initViews calls equals on them directly; pass an empty
     * string when there is nothing to prefill.
     */
    public static void start(Context context, String name, String url) {
        Intent intent = new Intent(context, AddSearchUrlActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_url);
        StatusBarUtil.setColor(this, Color.WHITE, 0);
        StatusBarUtil.setLightMode(this);
        initViews();
    }

    private void initViews() {
        saveButton = findViewById(R.id.save);
        // Stays disabled until updateSaveButton, at the end of initViews, finds both fields
        // non-empty.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameEdit.equals("")) {
                    ToastUtils.showMessage("名称不能为空");
                    return;
                }
                if (urlEdit.equals("")) {
                    ToastUtils.showMessage("网址不能为空");
                    return;
                }
                // saveUrl checks the field text for emptiness, then the URL scheme and a duplicate
                // name.
                saveUrl();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameEdit = findViewById(R.id.name);
        urlEdit = findViewById(R.id.url);
        // Prefill happens before the TextWatchers are attached, so it does not fire them; the
        // updateSaveButton call at the end of initViews picks up the prefilled text instead.
        if (!getIntent().getStringExtra("name").equals("")) {
            nameEdit.setText(getIntent().getStringExtra("name"));
        }
        if (!getIntent().getStringExtra("url").equals("")) {
            urlEdit.setText(getIntent().getStringExtra("url"));
        }
        // These watchers use clearNameButton and clearUrlButton, which are assigned further down;
        // the order works because no text change reaches a watcher before those lines run.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field hides its clear icon and any text shows it; Save's state is then
                // recomputed from both fields.
                if (s.toString().equals("")) {
                    clearNameButton.setVisibility(View.GONE);
                } else {
                    clearNameButton.setVisibility(View.VISIBLE);
                }
                updateSaveButton();
            }
        });
        urlEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    clearUrlButton.setVisibility(View.GONE);
                } else {
                    clearUrlButton.setVisibility(View.VISIBLE);
                }
                updateSaveButton();
            }
        });
        clearNameButton = findViewById(R.id.clear_name);
        clearUrlButton = findViewById(R.id.clear_url);
        clearNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the name watcher, which hides this icon and disables
                // Save.
                nameEdit.setText("");
            }
        });
        clearUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urlEdit.setText("");
            }
        });
        // Sets Save's first state: with both extras filled the button starts enabled and black,
        // and with either empty it starts disabled and grey.
        updateSaveButton();
    }

    /**
     * Save is enabled with black text only when both fields are non-empty; each early return
     * leaves it disabled with grey text.
     */
    private void updateSaveButton() {
        if (nameEdit.getText().toString().equals("")) {
            saveButton.setEnabled(false);
            saveButton.setTextColor(Color.parseColor("#FF888888"));
            return;
        }
        if (urlEdit.getText().toString().equals("")) {
            saveButton.setEnabled(false);
            saveButton.setTextColor(Color.parseColor("#FF888888"));
            return;
        }
        saveButton.setEnabled(true);
        saveButton.setTextColor(Color.parseColor("#FF000000"));
    }

    private void saveUrl() {
        if (nameEdit.getText().toString().equals("")) {
            ToastUtils.showMessage("名称不能为空");
            return;
        }
        if (urlEdit.getText().toString().equals("")) {
            ToastUtils.showMessage("网址不能为空");
            return;
        }
        if (!urlEdit.getText().toString().contains("http://") && !urlEdit.getText().toString().contains("https://")) {
            ToastUtils.showMessage("网址必须以http://或https://开头");
            return;
        }
        // Names must be unique: any stored row with exactly this name blocks the save, whatever
        // its URL.
        List<SearchUrlEntity> entities = LitePal.where("name = ?", nameEdit.getText().toString()).find(SearchUrlEntity.class);
        if (entities.size() > 0) {
            ToastUtils.showMessage("名称已存在，请重命名");
            return;
        }
        SearchUrlEntity searchUrlEntity = new SearchUrlEntity(nameEdit.getText().toString(), urlEdit.getText().toString(), false);
        // save() returns false when LitePal cannot store the row, and the screen then stays open
        // so the user can try again.
        boolean result = searchUrlEntity.save();
        if (result) {
            ToastUtils.showMessage("保存成功");
            finish();
        } else {
            ToastUtils.showMessage("保存失败");
        }
    }
}
