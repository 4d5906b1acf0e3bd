package com.ml.fengcha.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;

/**
 * The proximity check popup: tells the user to cover the sensor by the earpiece, and closes from
 * its own button, since taps outside it do not.
 */
public class PopWindow extends CenterPopupView {

    public PopWindow(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(48, 48, 48, 48);
        // Taps on the content stay in the popup instead of reaching the dim layer behind it.
        content.setClickable(true);

        TextView tips = new TextView(context);
        tips.setText("请用手遮挡听筒附近的距离传感器,\n屏幕熄灭再移开手,即可完成检测");
        tips.setTextColor(Color.parseColor("#333333"));
        content.addView(tips);

        Button close = new Button(context);
        close.setText("关闭");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.addView(close);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(content, params);
    }
}
