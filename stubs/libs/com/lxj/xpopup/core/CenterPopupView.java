package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.interfaces.XPopupCallback;

/**
 * Stand-in for the popup library's centred popup (the real library is not served): a dimmed layer
 * over the whole activity, with the subclass's content views in its middle.
 */
public class CenterPopupView extends FrameLayout {
    public boolean dismissOnTouchOutside = true;
    public XPopupCallback callback;
    private boolean created;

    public CenterPopupView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(120, 0, 0, 0));
        // A tap that no content view takes lands on the dim layer, outside the popup.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnTouchOutside) {
                    dismiss();
                }
            }
        });
    }

    public CenterPopupView show() {
        if (getParent() != null) {
            return this;
        }
        if (callback != null && !created) {
            callback.onCreated();
        }
        created = true;
        if (callback != null) {
            callback.beforeShow();
        }
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (callback != null) {
            callback.onShow();
        }
        return this;
    }

    public void dismiss() {
        if (getParent() == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        if (callback != null) {
            callback.onDismiss();
        }
    }
}
