/*
 * Handles clicks from DMAdActivity's buttons by comparing the clicked view with each one. Close
 * finishes the activity, and the menu button drops the popup below itself. Any other view opens
 * the activity's url with ACTION_VIEW in a new task, dismisses the popup and finishes.
 */
package com.dm.sdk.adweb;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.dm.sdk.ads.DMAdActivity;
import com.dm.sdk.util.Logger;

public class ActivityClickListener implements View.OnClickListener {
    public final DMAdActivity activity;
    public ActivityClickListener(DMAdActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view == DMAdActivity.getCloseButton(activity)) {
            activity.finish();
        } else if (view == DMAdActivity.getMoreButton(activity)) {
            DMAdActivity.getPopupWindow(activity).showAsDropDown(DMAdActivity.getMoreButton(activity));
        } else {
            // With an empty url the popup stays shown and the activity stays open.
            if(TextUtils.isEmpty(DMAdActivity.getUrl(activity))){
                Logger.log("SDK land url is null, app jump failed");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(DMAdActivity.getUrl(activity)));
            // NEW_TASK starts the viewer in a new task, and CLEAR_TOP is added with it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            DMAdActivity.getPopupWindow(activity).dismiss();
            activity.finish();
        }
    }
}
