// Stand-in for XPopup's InputConfirmPopupView (com.lxj.xpopup, not served): a ConfirmPopupView with an input
// field; confirm hands the typed text to its listener.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;

public class InputConfirmPopupView extends ConfirmPopupView {

    protected OnInputConfirmListener inputConfirmListener;
    protected final EditText et_input;
    public CharSequence inputContent;

    public InputConfirmPopupView(Context context) {
        super(context);
        et_input = new EditText(context);
        et_input.setSingleLine(true);
        column.addView(et_input, 2);
    }

    public void setListener(OnInputConfirmListener inputConfirmListener, OnCancelListener cancelListener) {
        this.inputConfirmListener = inputConfirmListener;
        this.cancelListener = cancelListener;
    }

    @Override
    public ConfirmPopupView setTitleContent(CharSequence title, CharSequence content, CharSequence hint) {
        et_input.setHint(hint);
        return super.setTitleContent(title, content, hint);
    }

    public EditText getEditText() {
        return et_input;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        if (inputContent != null) {
            et_input.setText(inputContent);
            et_input.setSelection(inputContent.length());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tv_confirm) {
            if (inputConfirmListener != null) inputConfirmListener.onConfirm(et_input.getText().toString());
            dismiss();
        } else {
            super.onClick(v);
        }
    }
}
