/*
 * News screen that only inflates its layout. On each resume it hides the toolbar's back icon and
 * sets the bottom navigation bar's height back to WRAP_CONTENT.
 */
package com.ml.fengcha.fragment;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ml.fengcha.R;
import com.ml.fengcha.utils.ToolBarUtils;

/**
 * 最新资讯
 */

public class InformationFragment extends Fragment {

    private ToolBarUtils toolBarUtils;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.fragment_information,null);

        return mainView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The toolbar helper is created on the first resume and reused afterwards, because the
        // fragment keeps it in a field.
        if(toolBarUtils==null){
            toolBarUtils = new ToolBarUtils(getActivity());
        }
        toolBarUtils.getIv_back().setVisibility(View.INVISIBLE);
        //显示底部导航栏
        BottomNavigationView rb_bottomNavigation = getActivity().findViewById(R.id.bv_bottomNavigation);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rb_bottomNavigation.getLayoutParams();
        // WRAP_CONTENT gives the bottom bar its natural height while this screen is in front.
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        rb_bottomNavigation.setLayoutParams(layoutParams);
    }
    @Override
    public void onStop() {
        super.onStop();
    }

}
