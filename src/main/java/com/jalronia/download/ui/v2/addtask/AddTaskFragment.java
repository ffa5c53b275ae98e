/*
 * Screen where the user types or pastes a URL or magnet link and submits it to AddTaskController
 * under one of the AddTaskType modes. The fragment implements AddTaskView, so the controller calls
 * back into it to read the input and to show loading, errors, torrent file lists and the offline
 * remaining-count badge. onCreateView binds the views and then the listeners. EventBus
 * registration lasts from onCreate to onDestroy: TaskEntry events fill the input and can start a
 * task, and a sticky ConfigLoadedEvent can reveal the offline option. Once AppConfig is
 * initialized and ready, onResume refreshes the counts, reads the clipboard after a delay and
 * fills in the storage text.
 */
package com.jalronia.download.ui.v2.addtask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SDCardUtils;
import com.bumptech.glide.Glide;
import com.norvetra.download.util.FileSizeFormatter;
import com.hjq.shape.view.ShapeEditText;
import com.jalronia.download.R;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.api.TorrentFileHelper;
import com.jalronia.download.base.BaseFragment;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.event.LevelHolder;
import com.jalronia.download.event.ConfigLoadedEvent;
import com.jalronia.download.event.TaskEntry;
import com.jalronia.download.ui.v1.activity.LoginActivity;
import com.jalronia.download.ui.v2.addtask.model.SearchItem;
import com.jalronia.download.ui.v2.addtask.model.SearchItemBase;
import com.jalronia.download.util.ThreadUtils;
import com.jalronia.download.util.ToastUtils;
import com.jalronia.download.util.BadgeUtils;
import com.jalronia.download.dialog.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddTaskFragment extends BaseFragment implements AddTaskView {
    private String tag = AddTaskFragment.class.getSimpleName();
    private ImageView countBadge;
    /**
     * Built in the constructor, before any view exists, and handed this fragment as its view;
     * controller callbacks reach views only through the null-guarded methods below.
     */
    private AddTaskController presenter;
    private LinearLayout thunderLayout;
    private LinearLayout playerLayout;
    private LinearLayout offlineLayout;
    private LinearLayout offline2Layout;
    private Button submitButton;
    private CheckBox checkBox;
    private ImageView clearButton;
    private ShapeEditText urlInput;
    /**
     * Created on the first showLoading call and reused for later calls.
     */
    private LoadingDialog loadingDialog;
    private TextView downloadedText;
    private TextView freeSpaceText;

    public AddTaskFragment() {
        presenter = new AddTaskController(this);
    }

    private void bindViews(View inflateView) {
        ImageView backButton = inflateView.findViewById(R.id.fragmentBackButton);
        ImageView logoButton = inflateView.findViewById(R.id.fragmentLogoButton);

        downloadedText = inflateView.findViewById(R.id.downloadedTextView);
        freeSpaceText = inflateView.findViewById(R.id.freeSpaceTextView);

        urlInput = inflateView.findViewById(R.id.urlInput);
        clearButton = inflateView.findViewById(R.id.addTaskUrlInputClearButton);
        // Sets the starting visibility to match the current text, because the watcher added in
        // bindListeners only reacts to later edits; INVISIBLE keeps the button's layout space.
        if (TextUtils.isEmpty(urlInput.getText().toString())) {
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }

        checkBox = inflateView.findViewById(R.id.addTaskCheckbox);

        offline2Layout = inflateView.findViewById(R.id.addTaskLayoutOffline2);

        thunderLayout = inflateView.findViewById(R.id.addTaskLayoutThunder);
        playerLayout = inflateView.findViewById(R.id.addTaskLayoutPlayer);
        offlineLayout = inflateView.findViewById(R.id.addTaskLayoutOffline);

        ImageView offline2Icon = inflateView.findViewById(R.id.addTaskLayoutOffline2Icon);
        ImageView thunderIcon = inflateView.findViewById(R.id.addTaskLayoutThunderIcon);

        countBadge = inflateView.findViewById(R.id.remainingCountOfflineBadge);

        submitButton = inflateView.findViewById(R.id.submitButton);
    }

    /**
     * Only asks the controller to paste from the clipboard; onResume runs it after a delay.
     */
    private void refreshPresenter() {
        presenter.pasteFromClipboard();
    }

    /**
     * Submit and the offline2 layout both start an OFFLINE2 task and need a login; without one, a
     * login prompt toast is shown and LoginActivity opens instead.
     */
    private void onSubmitClick(View view) {
        if (UserSession.isLoggedIn()) {
            presenter.startAddTask(AddTaskType.OFFLINE2);
        } else {
            ToastUtils.showMessage("请登录");
            LoginActivity.start(getContext());
        }
    }

    private void onOffline2Click(View view) {
        if (UserSession.isLoggedIn()) {
            presenter.startAddTask(AddTaskType.OFFLINE2);
        } else {
            ToastUtils.showMessage("请登录");
            LoginActivity.start(getContext());
        }
    }

    /**
     * THUNDER needs a login just like OFFLINE2, whereas PLAYER and OFFLINE below start without any
     * login check.
     */
    private void onThunderClick(View view) {
        if (UserSession.isLoggedIn()) {
            presenter.startAddTask(AddTaskType.THUNDER);
        } else {
            ToastUtils.showMessage("请登录");
            LoginActivity.start(getContext());
        }
    }

    private void onPlayerClick(View view) {
        presenter.startAddTask(AddTaskType.PLAYER);
    }

    private void onOfflineClick(View view) {
        presenter.startAddTask(AddTaskType.OFFLINE);
    }

    /**
     * Setting empty text fires afterTextChanged, which then hides the clear button.
     */
    private void onClearClick(View view) {
        urlInput.setText("");
    }

    /**
     * Must run after bindViews, since every field it uses is still null before that.
     */
    private void bindListeners() {
        submitButton.setOnClickListener(this::onSubmitClick);
        offline2Layout.setOnClickListener(this::onOffline2Click);
        thunderLayout.setOnClickListener(this::onThunderClick);
        playerLayout.setOnClickListener(this::onPlayerClick);
        offlineLayout.setOnClickListener(this::onOfflineClick);

        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps the clear button in step with the text on every edit, e.g. deleting the
                // last character hides it.
                if (TextUtils.isEmpty(editable.toString())) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        clearButton.setOnClickListener(this::onClearClick);
    }

    /**
     * The URL is always copied into the input first; an UNKNOWN detail stops there, and any other
     * type starts a task at once. Events that arrive before the view is bound are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddTaskToUiEvent(TaskEntry taskEntry) {
        if (urlInput != null) {
            urlInput.setText(taskEntry.getUrl());
            if (taskEntry.getDetail() == AddTaskType.UNKNOWN) {
                return;
            }
            presenter.startAddTask(taskEntry.getDetail());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription outlives the view, so each handler checks its views for null.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sticky, so it is also delivered at registration in onCreate, before views exist, when
     * offlineLayout is still null. When offlineStart is false, the layout keeps whatever
     * visibility the XML gives it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onOfflineDownloadConfigGetOver(ConfigLoadedEvent event) {
        if (AppConfig.offlineStart) {
            if (offlineLayout != null) {
                offlineLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is refreshed until the config is both initialized and ready.
        if (AppConfig.isInitialized()) {
            if (AppConfig.isReady()) {
                if (AppConfig.offlineStart) {
                    // The remaining count is fetched only when offline start is enabled, the same
                    // condition that shows offlineLayout.
                    presenter.refreshRemainingCount();
                }

                presenter.refreshDownCount();

                // 延时300毫秒触发
                ThreadUtils.runOnUiDelayed(300L, () -> refreshPresenter());

                // The storage query and formatting are wrapped in try/catch, so a failure leaves
                // both texts unchanged rather than breaking onResume.
                try {
                    String freeSpace = FileSizeFormatter.format(SDCardUtils.getInternalAvailableSize());
                    downloadedText.setText("已下载文件" + FileSizeFormatter.format(0L) + "，机身剩余可用" + freeSpace);
                    freeSpaceText.setText("手机可用空间" + freeSpace);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflateView = inflater.inflate(R.layout.fragment_add_task, container, false);
        bindViews(inflateView);
        bindListeners();
        // Replays the sticky config event by hand now that offlineLayout exists, because its
        // earlier delivery found the view unbound.
        ConfigLoadedEvent configEvent = EventBus.getDefault().getStickyEvent(ConfigLoadedEvent.class);
        if (configEvent != null) {
            onOfflineDownloadConfigGetOver(configEvent);
        }
        return inflateView;
    }

    @Override
    public void setDownCount(int count) {
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public String getUrl() {
        // Returns an empty string rather than null when the view is not yet bound.
        return urlInput == null ? "" : urlInput.getText().toString();
    }

    @Override
    public void showFileList(SearchItemBase item) {
        // Only SearchItem opens the torrent info screen; any other SearchItemBase is ignored. The
        // sticky LevelHolder carries the item's type for subscribers that register later.
        if (item instanceof SearchItem) {
            SearchItem target = (SearchItem) item;
            TorrentFileHelper.openTorrentInfo(getContext(), target.getName(), target.getUrl(), true);
            EventBus.getDefault().postSticky(new LevelHolder(target.getType()));
        }
    }

    @Override
    public void showLoading() {
        // The dialog always shows the same magnet-parsing message, whatever the controller is
        // loading.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show("正在解析磁力...");
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showError(String errorMsg) {
        ToastUtils.showMessage(errorMsg);
    }

    @Override
    public boolean isAutoDownload() {
        // Falls back to true, meaning auto-download, while the checkbox is not bound.
        return checkBox == null ? true : checkBox.isChecked();
    }

    /**
     * When the count fails to load, the badge shows the offline2 icon drawn inside a red circle
     * with 12 padding, with no number.
     */
    @Override
    public void showRemainingError(String errorMsg) {
        try {
            String msg = "loadOfflineDownloadCountFailed errorMsg " + errorMsg;

            Bitmap addBtnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_task_offline_2);
            int padding = 12;
            Bitmap gradeBitmap = BadgeUtils.makeCircleIcon(addBtnBitmap, getResources(), Color.RED, padding);

            if (countBadge != null) {
                Glide.with(this)
                        .load(gradeBitmap)
                        .into(countBadge);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, the count is drawn as badge text on the offline2 icon, so a count of 3 shows
     * "3", and Glide loads the resulting bitmap into countBadge.
     */
    @Override
    public void setRemainingCount(int count) {
        try {
            String msg = "loadOfflineDownloadCountSucceed enableCount " + count;

            Bitmap addBtnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_task_offline_2);
            Bitmap gradeBitmapOld = addBtnBitmap;

            boolean showBadge = true;
            Bitmap gradeBitmap = BadgeUtils.drawBadge(getContext(), gradeBitmapOld, showBadge, String.valueOf(count));

            if (countBadge != null) {
                Glide.with(this)
                        .load(gradeBitmap)
                        .into(countBadge);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fillUrl(String urlOrMagnet) {
        if (urlInput != null) {
            urlInput.setText(urlOrMagnet);
        }
    }
}
