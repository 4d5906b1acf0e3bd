/*
 * Looks up the title text and back arrow once, when built, and hands out those same views, so it
 * must be built after the activity's layout is set; a missing id gives null.
 */
package com.ml.fengcha.utils;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.ml.fengcha.R;

/**
 * The activity's own title bar: its title and its back arrow.
 */
public class ToolBarUtils {
    private final TextView mTitle;
    private final ImageView iv_back;

    public ToolBarUtils(Activity activity) {
        mTitle = activity.findViewById(R.id.mTitle);
        iv_back = activity.findViewById(R.id.iv_back);
    }

    public TextView getmTitle() {
        return mTitle;
    }

    public ImageView getIv_back() {
        return iv_back;
    }
}
