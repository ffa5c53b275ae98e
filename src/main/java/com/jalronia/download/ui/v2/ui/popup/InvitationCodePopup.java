/*
 * Bottom sheet that takes an invitation code and sends it through
 * InvitationApi.bindInvitationCode, showing a loading dialog while the request runs. Both
 * callbacks close that dialog if it is still showing and report the result in a toast; the failure
 * toast appends the message from the API.
 */
package com.jalronia.download.ui.v2.ui.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.jalronia.download.api.InvitationApi;
import com.jalronia.download.util.ToastUtils;

public class InvitationCodePopup extends BottomPopupView {

    public InvitationCodePopup(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return 2131493113;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // A local variable that the click listener captures, so it must stay effectively final.
        EditText codeInput = findViewById(2131296650);

        findViewById(2131296455).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is rejected; a code made only of spaces is sent as is.
                if(TextUtils.isEmpty(codeInput.getText().toString())) {
                    ToastUtils.showMessage("邀请码不能为空");
                } else {
                    // Each tap builds a new loading dialog, which is tied to the callback for that
                    // request.
                    BasePopupView loadingPopup = new XPopup.Builder(getContext())
                            .asLoading("正在填写邀请码...");
                    loadingPopup.show();

                    InvitationApi.bindInvitationCode(codeInput.getText().toString(), new InvitationApi.BindCallback() {
                        @Override
                        public void onSuccess() {
                            // Dismisses the loading dialog only while it is still showing. The
                            // sheet itself stays open after both success and failure.
                            if(loadingPopup.isShow())
                                loadingPopup.dismiss();
                            ToastUtils.showMessage("填写邀请码成功");
                        }

                        @Override
                        public void onFailure(String message) {
                            if(loadingPopup.isShow())
                                loadingPopup.dismiss();
                            ToastUtils.showMessage("填写邀请码失败，" + message);
                        }
                    });
                }
            }
        });
    }
}
