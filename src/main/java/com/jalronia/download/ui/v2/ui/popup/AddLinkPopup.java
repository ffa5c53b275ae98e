/*
 * Bottom sheet where the user types or pastes a download link and hands it to the rest of the app
 * through EventBus. On creation it checks the clipboard and shows a paste row only when the
 * clipboard text starts with one of the listed link schemes. It then pre-fills the input with any
 * link given to the two-argument constructor. Submitting hides the keyboard, dismisses the sheet
 * and posts an OffsetHolder followed by a TaskEntry with the raw input. Tapping the paste row
 * copies the clipboard into the input without submitting.
 */
package com.jalronia.download.ui.v2.ui.popup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.jalronia.download.event.OffsetHolder;
import com.jalronia.download.event.TaskEntry;
import com.jalronia.download.ui.v2.addtask.AddTaskType;
import com.jalronia.download.util.ClipboardUtils;

import org.greenrobot.eventbus.EventBus;

public class AddLinkPopup extends BottomPopupView implements View.OnClickListener {

    private EditText linkInput;

    private View pasteLayout;
    private TextView pasteLinkText;

    /**
     * Starts as the empty string, so the TextUtils.isEmpty check in onCreate skips pre-filling
     * when the one-argument constructor is used.
     */
    private String presetLink = "";

    public AddLinkPopup(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return 2131493109;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        linkInput = findViewById(2131296690);

        pasteLayout = findViewById(2131296832);
        pasteLinkText = findViewById(2131296833);

        findViewById(2131296831).setOnClickListener(this);
        findViewById(2131296520).setOnClickListener(this);

        // With no text on the clipboard, the paste row is hidden outright.
        if(ClipboardUtils.hasText(getContext())) {
            String content = ClipboardUtils.getText2(getContext()).toString();

            if(content.startsWith("magnet:?") || content.startsWith("thunder://") ||
                    content.startsWith("ed2k://") ||content.startsWith("ftp://") ||
                    content.startsWith("http://") || content.startsWith("https://")) {
                pasteLayout.setVisibility(View.VISIBLE);
                // The whole clipboard text is shown, not just the part that matched a prefix.
                pasteLinkText.setText(ClipboardUtils.getText2(getContext()));
            } else {
                pasteLayout.setVisibility(View.GONE);
            }

        } else {
            pasteLayout.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(presetLink)) {
            linkInput.setText(presetLink);
            // Puts the caret after the preset link; for a 20-character URL it lands at index 20.
            linkInput.setSelection(linkInput.getText().toString().length());
        }
    }

    /**
     * SniffingPopup uses this to open the sheet with a sniffed URL already filled in; the value is
     * only read later, in onCreate.
     */
    public AddLinkPopup(Context context, String presetLink) {
        super(context);
        this.presetLink = presetLink;
    }

    @Override
    protected int getMaxHeight() {
        // Caps the sheet at 90% of screen height; a 1920 px screen gives 1728 px.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * .9f);
    }

    @Override
    protected void onDismiss() {

    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131296520:
                dismiss();
                InputMethodManager inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(linkInput.getApplicationWindowToken(), 0);

                // The offset event is posted before the task entry, so subscribers receive them in
                // that order. The link is sent as typed, with type UNKNOWN, even when it is empty.
                EventBus.getDefault().post(new OffsetHolder(8));
                EventBus.getDefault().post(new TaskEntry(linkInput.getText().toString(), AddTaskType.UNKNOWN));
                break;
            case 2131296831:
                InputMethodManager manager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager .hideSoftInputFromWindow(linkInput.getApplicationWindowToken(), 0);

                // Reads the clipboard again at tap time, so the text inserted can differ from what
                // the paste row showed when the sheet opened.
                linkInput.setText(ClipboardUtils.getText2(getContext()));
                linkInput.setSelection(linkInput.getText().toString().length());
                break;
        }
    }
}
