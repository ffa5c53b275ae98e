/*
 * Stand-in for the QQ open SDK's DefaultUiListener (com.tencent.tauth, not served): a listener
 * whose callbacks do nothing until overridden.
 */
package com.tencent.tauth;

public class DefaultUiListener implements IUiListener {
    @Override
    public void onComplete(Object response) {
    }

    @Override
    public void onError(UiError error) {
    }

    @Override
    public void onCancel() {
    }
}
