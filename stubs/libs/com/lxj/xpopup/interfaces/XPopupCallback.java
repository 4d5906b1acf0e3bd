package com.lxj.xpopup.interfaces;

/**
 * Stand-in for the popup library's callback (the real library is not served).
 */
public interface XPopupCallback {
    void onCreated();

    void beforeShow();

    void onShow();

    void onDismiss();

    boolean onBackPressed();
}
