package com.ml.fengcha.inter;

/**
 * A fragment that handles the back step itself.
 */
public interface FragmentBackListener {
    void onBackForward();
}
