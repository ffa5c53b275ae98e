/*
 * Shows the files of one folder in a single-choice list and, on the parse button, resolves the
 * chosen file's download URL and queues it as a download task. The folder reaches the new activity
 * through the static sharedInfo, which start sets before launching; onCreate then builds the
 * views, wires the clicks and fills the title and list from it. Resolution goes through MagnetApi
 * with a loading popup that each callback closes. When a usage limit is reached, the user's VIP
 * level picks either a purchase dialog or a plain toast. A separate tip can be turned off for
 * good, and that choice is kept in AppConfig.
 */
package com.jalronia.download.offline.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalronia.download.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.jalronia.download.api.TaskCreator;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.magnet.MagnetApi;
import com.jalronia.download.magnet.RemoteConfig;
import com.jalronia.download.magnet.model.FileData;
import com.jalronia.download.magnet.model.FolderData;
import com.jalronia.download.magnet.api.callback.DownloadCallback;
import com.jalronia.download.magnet.util.VipUtils;
import com.jalronia.download.offline.ui.adapter.DownloadAdapter;
import com.jalronia.download.ui.v1.activity.BuyVipActivity;
import com.jalronia.download.ui.v1.activity.LoginActivity;
import com.jalronia.download.util.ToastUtils;

public class DownloadActivity extends AppCompatActivity {

    private String tag = DownloadActivity.class.getSimpleName() + "TAG";
    /**
     * Hands the folder from start to the new instance in place of Intent extras; each successful
     * start overwrites it, and if the activity is created without start it stays null, leaving the
     * title and list empty.
     */
    private static FolderData sharedInfo;
    private RecyclerView recyclerView;
    private DownloadAdapter adapter;

    private TextView titleView;
    private View reminderView;
    /**
     * Counts taps on the title; the toast fires only on exactly the fifth tap, since the count is
     * never reset and later taps pass 5.
     */
    private int tapCount = 0;

    private void initViews() {
        titleView = findViewById(R.id.title);
        reminderView = findViewById(R.id.tv_tips_close_solve);
        // The tip was turned off by confirming the reminder dialog in an earlier visit, so it
        // starts hidden.
        if (!AppConfig.isReminderEnabled()) {
            reminderView.setVisibility(View.GONE);
        }
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DownloadAdapter();
        // A tap only marks the row; nothing is resolved until the parse button is pressed.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                selectItem(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void selectItem(int position) {
        // The whole list is redrawn because two rows change at once: the newly selected one and
        // the one that lost its mark.
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Kept as a field so the callback's beforeShow can reach the dialog's text views; asConfirm
     * assigns it before show is called, so it is set by the time beforeShow runs.
     */
    private ConfirmPopupView reminderDialog;

    private void showReminderDialog() {
        XPopup.Builder builder = new XPopup.Builder(this);
        builder.setPopupCallback(new XPopupCallback() {
            @Override
            public void beforeShow(BasePopupView popupView) {
                reminderDialog.getContentTextView().setTextColor(Color.BLACK);
                reminderDialog.getConfirmTextView().setTextColor(getResources().getColor(R.color.Blue));
            }

            @Override
            public boolean onBackPressed(BasePopupView popupView) {
                return false;
            }

            @Override
            public void onCreated(BasePopupView popupView) {

            }

            @Override
            public void onDismiss(BasePopupView popupView) {

            }

            @Override
            public void onShow(BasePopupView popupView) {

            }
        });
        // Confirming hides the tip now and stores the choice so initViews hides it on later
        // launches; cancelling changes nothing.
        reminderDialog = builder.asConfirm(
                "温馨提示",
                "确定以后不再提示？",
                "取消",
                "确定",
                new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        reminderView.setVisibility(View.GONE);
                        AppConfig.setReminderEnabled(false);
                    }
                },
                new OnCancelListener() {
                    @Override
                    public void onCancel() { }
                },
                false
        );
        reminderDialog.show();
    }

    private void parseSelectedUrl() {
        // 选中的位置
        int selectedIndex = adapter.getSelectedPosition();
        // -1 is the adapter's starting value, so this fires until the user taps a row.
        if (selectedIndex == -1) {
            ToastUtils.showMessage("请选择要下载的文件");
            return;
        }
        // 选中的行
        FileData fileData = adapter.getData().get(selectedIndex);
        // 创建一个loading view
        XPopup.Builder builder = new XPopup.Builder(this);
        final BasePopupView loadingPopup = builder.asLoading("正在P2P加速获取地址中...");

        // 显示加载dialog
        loadingPopup.show();

        // The request uses the folder's hash plus the file's own index from FileData, not its row
        // position in the list.
        MagnetApi.getInstance().getDownUrl2(sharedInfo.getHash(), fileData.getIndex(), new DownloadCallback() {
            @Override
            public void onUrlReady(String url) {
                // Each of the three callbacks closes the loader first, and only while it is still
                // showing, so it never lingers whichever way the request ends.
                if (loadingPopup != null && loadingPopup.isShow()) {
                    loadingPopup.dismiss();
                }

                // The resolved URL and the file name go to TaskCreator, which creates the download
                // from here on.
                TaskCreator.addFileTaskWithPath(DownloadActivity.this, url, fileData.getFileName(), "");
            }

            @Override
            public void onFail(String message) {
                if (loadingPopup != null && loadingPopup.isShow()) {
                    loadingPopup.dismiss();
                }
                ToastUtils.showMessage("解析失败," + message);
            }

            @Override
            public void onLimitReached() {
                if (loadingPopup != null && loadingPopup.isShow()) {
                    loadingPopup.dismiss();
                }
                // 0 shows the purchase dialog with the normal-user text, 1 shows it with the VIP
                // text and 2 only shows a toast; any other value just closes the loader.
                int vipType = VipUtils.getVipType();
                if (vipType == 0) {
                    showBuyVipDialog(RemoteConfig.normalUnusableTips);
                } else if (vipType == 1) {
                    showBuyVipDialog(RemoteConfig.vipUnusableTips);
                } else if (vipType == 2) {
                    ToastUtils.showMessage(RemoteConfig.svipUnusableTips);
                }
            }
        });
    }

    private void loadItems() {
        if (sharedInfo == null) {
            return;
        }
        // addData appends to the adapter's list, so this relies on running only once per instance,
        // from onCreate.
        adapter.addData(sharedInfo.getFiles());
        adapter.notifyDataSetChanged();
    }

    private void bindTitle() {
        if (sharedInfo == null) {
            return;
        }
        titleView.setText(sharedInfo.getFolderName());
    }

    private void onParseClick(View view) {
        parseSelectedUrl();
    }

    private void onTitleClick(View view) {
        ++tapCount;
        if (tapCount == 5) {
            ToastUtils.showMessage("开始调试模式");
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onReminderClick(View view) {
        showReminderDialog();
    }

    private void bindListeners() {
        findViewById(R.id.btn_parse).setOnClickListener(view -> onParseClick(view));
        titleView.setOnClickListener(view -> onTitleClick(view));
        findViewById(R.id.back).setOnClickListener(view -> onBackClick(view));
        findViewById(R.id.tv_tips_close).setOnClickListener(view -> onReminderClick(view));
    }

    public static void start(Context context, FolderData info) {
        // The login check comes before the null check, so a logged-out user is sent to login even
        // when info is null.
        if (!UserSession.isLoggedIn()) {
            ToastUtils.showMessage("请登录");
            LoginActivity.start(context);
            return;
        }
        if (info == null) {
            ToastUtils.showMessage("解析失败，数据为空");
            return;
        }

        // Set before the activity starts, because its onCreate reads this field.
        sharedInfo = info;

        Intent intent = new Intent(context, DownloadActivity.class);
        context.startActivity(intent);
    }

    private ConfirmPopupView buyVipDialog;

    public void showBuyVipDialog(String msg) {
        XPopup.Builder builder = new XPopup.Builder(this);
        builder.setPopupCallback(new XPopupCallback() {
            @Override
            public void beforeShow(BasePopupView popupView) {
                buyVipDialog.getContentTextView().setTextColor(Color.BLACK);
                // From API 23 the confirm color comes from the Blue resource; older devices parse
                // AppConfig.themeColor as a color string instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    buyVipDialog.getConfirmTextView().setTextColor(getColor(R.color.Blue));
                } else {
                    buyVipDialog.getConfirmTextView().setTextColor(Color.parseColor(AppConfig.themeColor));
                }
            }

            @Override
            public boolean onBackPressed(BasePopupView popupView) {
                return false;
            }

            @Override
            public void onCreated(BasePopupView popupView) {

            }

            @Override
            public void onDismiss(BasePopupView popupView) {

            }

            @Override
            public void onShow(BasePopupView popupView) {

            }
        });
        // Confirming opens the VIP purchase screen; no cancel listener is given, so cancelling
        // only closes the dialog.
        buyVipDialog = builder.asConfirm(
                "温馨提示",
                msg,
                "取消",
                "确定",
                new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        BuyVipActivity.launch(DownloadActivity.this);
                    }
                },
                null,
                false
        );
        buyVipDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        // initViews must run first, because bindListeners, bindTitle and loadItems all use the
        // views and adapter it creates.
        initViews();
        bindListeners();
        bindTitle();
        loadItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
