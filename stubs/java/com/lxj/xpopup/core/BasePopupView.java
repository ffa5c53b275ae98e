// Stand-in for XPopup's BasePopupView (com.lxj.xpopup, not served): a popup that inflates its layout
// into a view laid over the current activity's window (its decor view); dismiss removes it.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.lxj.xpopup.interfaces.XPopupCallback;

public abstract class BasePopupView extends FrameLayout {

    public PopupInfo popupInfo = new PopupInfo();
    private final FrameLayout popupContentView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean created, showing, destroyed;
    private Runnable dismissWithRunnable;

    public BasePopupView(Context context) {
        super(context);
        popupContentView = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                View impl = getPopupImplView();
                boolean fill = impl != null && impl.getLayoutParams().width == LayoutParams.MATCH_PARENT;
                super.onMeasure(limit(widthMeasureSpec, getPopupWidth(), getMaxWidth(), fill),
                        limit(heightMeasureSpec, getPopupHeight(), getMaxHeight(), false));
            }
        };
        popupContentView.setClickable(true);
        addView(popupContentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> {
            if (Boolean.TRUE.equals(popupInfo.dismissOnTouchOutside)) dismiss();
        });
        setFocusableInTouchMode(true);
    }

    /** Back, while the popup or a view in it has the focus: the callback's onBackPressed, else dismiss. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || !showing) return super.dispatchKeyEvent(event);
        if (event.getAction() == KeyEvent.ACTION_UP) {
            XPopupCallback callback = popupInfo.xPopupCallback;
            if ((callback == null || !callback.onBackPressed(this)) && Boolean.TRUE.equals(popupInfo.dismissOnBackPressed)) dismiss();
        }
        return true;
    }

    /** The popup's own size if it gives one, else at most its maximum; a match_parent layout fills it. */
    private static int limit(int spec, int exact, int max, boolean fill) {
        int size = MeasureSpec.getSize(spec);
        if (exact > 0) return MeasureSpec.makeMeasureSpec(exact, MeasureSpec.EXACTLY);
        if (max > 0 && (MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED || max < size)) size = max;
        else if (!fill || MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED) return spec;
        return MeasureSpec.makeMeasureSpec(size, fill ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
    }

    /** The frame that holds the popup's own layout. */
    public FrameLayout getPopupContentView() {
        return popupContentView;
    }

    public View getPopupImplView() {
        return popupContentView.getChildCount() > 0 ? popupContentView.getChildAt(0) : null;
    }

    public BasePopupView show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::show);
            return this;
        }
        Activity activity = findActivity(getContext());
        if (showing || activity == null || activity.isFinishing()) return this;
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        XPopupCallback callback = popupInfo.xPopupCallback;
        if (!created) {
            created = true;
            if (getImplLayoutId() > 0) LayoutInflater.from(getContext()).inflate(getImplLayoutId(), popupContentView, true);
            if (activity instanceof LifecycleOwner) {
                ((LifecycleOwner) activity).getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        dismiss();
                        destroy();
                    }
                });
            }
            onCreate();
            if (callback != null) callback.onCreated(this);
        }
        if (callback != null) callback.beforeShow(this);
        setBackgroundColor(Boolean.FALSE.equals(popupInfo.hasShadowBg) ? 0 : 0x7F000000);
        requestFocus();
        // onShow and the callback's onShow run at once here, with no enter animation, where XPopup
        // calls them only after its show animation ends.
        onShow();
        if (callback != null) callback.onShow(this);
        if (Boolean.TRUE.equals(popupInfo.autoOpenSoftInput)) openSoftInput(this);
        return this;
    }

    private boolean openSoftInput(View view) {
        if (view instanceof EditText) {
            view.requestFocus();
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (openSoftInput(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }

    public void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::dismiss);
            return;
        }
        if (!showing) return;
        showing = false;
        handler.removeCallbacksAndMessages(null);
        // The popup is removed at once, with no exit animation, where XPopup plays its dismiss
        // animation first and calls onDismiss when it ends.
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        onDismiss();
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onDismiss(this);
        if (popupInfo.isDestroyOnDismiss) destroy();
        Runnable after = dismissWithRunnable;
        dismissWithRunnable = null;
        if (after != null) after.run();
    }

    public void dismissWith(Runnable after) {
        dismissWithRunnable = after;
        dismiss();
    }

    public void delayDismiss(long delay) {
        handler.postDelayed(this::dismiss, delay);
    }

    public void delayDismissWith(long delay, Runnable after) {
        handler.postDelayed(() -> dismissWith(after), delay);
    }

    public boolean isShow() {
        return showing;
    }

    public boolean isDismiss() {
        return !showing;
    }

    /** The layout inflated into the popup on its first show; 0 when the popup builds its own views. */
    protected int getImplLayoutId() {
        return 0;
    }

    protected int getMaxWidth() {
        return popupInfo.maxWidth;
    }

    protected int getMaxHeight() {
        return popupInfo.maxHeight;
    }

    protected int getPopupWidth() {
        return 0;
    }

    protected int getPopupHeight() {
        return 0;
    }

    /** Once, after the layout is inflated, before the first show. */
    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    /** When a popup built with isDestroyOnDismiss is dismissed, or when its activity is destroyed. */
    public void onDestroy() {
    }

    private void destroy() {
        if (destroyed) return;
        destroyed = true;
        onDestroy();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
