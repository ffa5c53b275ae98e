/*
 * Shows a bottom sheet with a close button and two entries, one to add a note and one to add a
 * folder, and routes each tap by view id in onClick. Both entries first check
 * UserSession.getUserInfo() and send a user with no session to LoginActivity. The folder entry
 * also needs UserSession.hasVipInfo(); without it, showConfirm opens a dialog whose confirm button
 * launches BuyVipActivity. The dialog is kept in the confirmPopup field so its styling callback
 * can reach its text views.
 */
package com.jalronia.download.ui.v1.popup;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ColorUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.lxj.xpopup.util.XPopupUtils;
import com.jalronia.download.R;
import com.jalronia.download.api.UserSession;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.ui.v1.activity.AddFolderActivity;
import com.jalronia.download.ui.v1.activity.AddNoteActivity;
import com.jalronia.download.ui.v1.activity.BuyVipActivity;
import com.jalronia.download.ui.v1.activity.LoginActivity;
import com.jalronia.download.util.ToastUtils;

public class AddNotePopup extends BottomPopupView implements View.OnClickListener {
    public AddNotePopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onShow() {
        super.onShow();

    }


    @Override
    protected void onCreate() {
        super.onCreate();

        // All three rows share this popup as their listener, and onClick tells them apart by view
        // id.
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.llayout_note).setOnClickListener(this);
        findViewById(R.id.llayout_folder).setOnClickListener(this);
    }

    @Override
    protected void onDismiss() {
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_add_note;
    }

    @Override
    protected int getMaxHeight() {
        // Height cap is 90% of XPopupUtils.getWindowHeight, truncated to int. For example, 2000 gives 1800.
        return (int) (XPopupUtils.getWindowHeight(getContext()) * .9f);
    }


    /**
     * Holds the dialog built by the latest showConfirm call; each call replaces it, and the
     * beforeShow callback reads it.
     */
    private ConfirmPopupView confirmPopup;
    //显示确认tips示
    public void showConfirm(String tipContent) {
        XPopup.Builder aBuilder = new XPopup.Builder(getContext());

        // The callback only colors the dialog text before it appears; its other hooks do nothing.
        aBuilder.setPopupCallback(new XPopupCallback() {
            @Override
            public void beforeShow(BasePopupView pop) {
                confirmPopup.getContentTextView().setTextColor(Color.BLACK);

                // From API 23 the color resource is used. Older versions parse
                // AppConfig.themeColor instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    confirmPopup.getConfirmTextView().setTextColor(
                            ColorUtils.getColor(R.color.color_low_blue));
                } else {
                    confirmPopup.getConfirmTextView().setTextColor(Color.parseColor(AppConfig.themeColor));
                }

            }

            @Override
            public void onDismiss(BasePopupView pop) {

            }

            @Override
            public void onShow(BasePopupView pop) {

            }

            @Override
            public void onCreated(BasePopupView pop) {

            }

            // Returning false leaves back-key handling to XPopup instead of consuming it here.
            @Override
            public boolean onBackPressed(BasePopupView pop) {
                return false;
            }
        });


        // Must be assigned before show() below, because beforeShow runs during show and reads
        // confirmPopup. The null cancel listener and false flag keep a visible cancel button with
        // no extra action.
        confirmPopup = aBuilder.asConfirm("温馨提示", tipContent,
                "取消", "确定",
                new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // 确定
                        BuyVipActivity.launch(getContext());
                    }
                }, null, false);

        confirmPopup.show();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_close:{
                dismiss();
                break;
            }
            case R.id.llayout_note:{
                // A null user info means no login: the user gets a toast, LoginActivity starts,
                // the sheet closes, and the return skips the launch below.
                if (UserSession.getUserInfo()==null){
                    ToastUtils.showMessage("未登录");
                    LoginActivity.start(getContext());
                    dismiss();
                    return;
                }
                AddNoteActivity.start(getContext());
                dismiss();
                break;
            }
            case R.id.llayout_folder:{
                if (UserSession.getUserInfo()==null){
                    ToastUtils.showMessage("未登录");
                    LoginActivity.start(getContext());
                    dismiss();
                    return;
                }
                // Logged-in users without VIP info get the upgrade dialog instead, and this sheet
                // is not dismissed on that path.
                if (!UserSession.hasVipInfo()) {
                    showConfirm(AppConfig.noteNormalTips);
                    return;
                }

                AddFolderActivity.start(getContext());
                dismiss();
                break;
            }
        }
    }
}
