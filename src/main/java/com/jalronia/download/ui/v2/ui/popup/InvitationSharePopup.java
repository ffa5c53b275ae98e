/*
 * Bottom sheet that builds an invitation message from the given code and AppConfig.downUrl, copies
 * it to the clipboard half a second after creation, and offers several share buttons. The message
 * lives in contentView, and every copy and share action reads it back from there, so changing the
 * displayed text changes what is shared.
 */
package com.jalronia.download.ui.v2.ui.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalronia.download.R;
import com.lxj.xpopup.core.BottomPopupView;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.util.ClipboardUtils;
import com.jalronia.download.util.ShareUtils;
import com.jalronia.download.util.ThreadUtils;

public class InvitationSharePopup extends BottomPopupView {

    private String inviteCode;

    private TextView contentView;

    public InvitationSharePopup(Context context, String inviteCode) {
        super(context);
        this.inviteCode = inviteCode;
    }

    private void setupContent() {
        TextView titleView = findViewById(R.id.title);
        titleView.setText("快去分享吧");

        contentView = findViewById(R.id.content);
        // The two %s slots are filled in order: first the invite code, then the download URL.
        contentView.setText(String.format("超好用的磁力下载器，极速秒取，任意下载，无限制，我的邀请码：%s。下载地址：%s", inviteCode, AppConfig.downUrl));

        // The copy runs 500 ms after onCreate and also changes the title to say the text has been
        // copied.
        ThreadUtils.runOnUiDelayed(500L, () -> copyContent(titleView));
    }

    private void copyContent(TextView titleView) {
        ClipboardUtils.copyText(getContext(), contentView.getText().toString());
        titleView.setText("已自动为你复制下面这段话，快去分享吧");
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onFirstShareClick(View v) {
        // The first two buttons make the same call with an empty first text argument. The third
        // uses ShareUtils.share with the message and the empty string in the opposite positions.
        ShareUtils.shareText(getContext(), "", contentView.getText().toString());
    }

    private void onSecondShareClick(View v) {
        ShareUtils.shareText(getContext(), "", contentView.getText().toString());
    }

    private void onThirdShareClick(View v) {
        ShareUtils.share(getContext(), contentView.getText().toString(), "");
    }

    private void bindClickListeners() {
        // The close button and the three share buttons, each routed to its own handler.
        findViewById(2131296812).setOnClickListener((v) -> onCloseClick(v));
        findViewById(2131297207).setOnClickListener((v) -> onFirstShareClick(v));
        findViewById(2131296867).setOnClickListener((v) -> onSecondShareClick(v));
        findViewById(2131296952).setOnClickListener((v) -> onThirdShareClick(v));
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setupContent();
        bindClickListeners();
    }

    @Override
    protected int getImplLayoutId() {
        return 2131493114;
    }
}
