/*
 * Shows the user's balance and mobile number above a banner ad, and offers logout and recharge
 * actions. Each onResume restores the bottom navigation height and then checks the stored "phone"
 * key. With no number it pushes a LoginFragment; with one it posts getAppInfo, stores the
 * AppInfoModel in AppInfoManager, and then either pushes login again when the server asks for it
 * or fills in the balance and phone text. Navigation goes through the app's own manager
 * FragmentManager.startToFragment, passed this class's simple name and Android's fragment manager.
 */
package com.ml.fengcha.fragment;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.ml.fengcha.R;
import com.ml.fengcha.manager.AppInfoManager;
import com.ml.fengcha.manager.FragmentManager;
import com.ml.fengcha.model.AppInfoModel;
import com.ml.fengcha.utils.LogUtils;
import com.ml.fengcha.utils.OkHttpUtils;
import com.ml.fengcha.utils.ParamsUtils;
import com.ml.fengcha.utils.SharedPreferencesUtil;
import com.ml.fengcha.utils.ToolBarUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 个人信息
 */
public class MeFragment extends Fragment {
    private ToolBarUtils toolBarUtils;
    private RelativeLayout loginOutLayout;
    private LinearLayout moneyLayout;
    private TextView money;
    private TextView phoneNumber;
    private ImageView icon;
    private AdView mAdView;
    private RelativeLayout balanceLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root means the container decides sizing, not the layout's root LayoutParams.
        View inflate = inflater.inflate(R.layout.fragment_me, null);
        initView(inflate);
        initAd(inflate);
        return inflate;

    }

    @Override
    public void onResume() {
        super.onResume();
        if (toolBarUtils == null) {
            toolBarUtils = new ToolBarUtils(getActivity());
        }
        toolBarUtils.getmTitle().setText("个人");
        toolBarUtils.getIv_back().setVisibility(View.INVISIBLE);

        BottomNavigationView bv_bottomNavigation = getActivity().findViewById(R.id.bv_bottomNavigation);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) (bv_bottomNavigation.getLayoutParams());
        // This undoes the zero height that LoginFragment sets, so the navigation comes back when
        // this screen resumes.
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        bv_bottomNavigation.setLayoutParams(layoutParams);
        // A null value means no login has been stored, or the logout row has deleted it.
        if(SharedPreferencesUtil.getString(getContext(),"phone") == null){
            LoginFragment fragment = new LoginFragment();
            // Back from login must skip this screen, because resuming it with no stored phone
            // would push login again at once.
            fragment.setBackMainFragment(true);
            FragmentManager.startToFragment(getClass().getSimpleName(), getFragmentManager(), R.id.content, fragment);
        }else{
            initRequestAppInfo();
        }
    }

    private void initAd(View inflate) {
        mAdView =inflate.findViewById(R.id.adView);
        // A default request with no extra targeting; the listener below only logs failures.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("TAG","errorCode:"+errorCode);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //获取用户信息
    private void initRequestAppInfo() {
        Map<String, String> params = new HashMap<>();
        // The mobile key is left out when no phone is stored, so the request still goes out with
        // only ParamsUtils' parameters.
        if(SharedPreferencesUtil.getString(getContext(),"phone") != null){
            params.put("mobile", SharedPreferencesUtil.getString(getContext(),"phone"));
        }
        ParamsUtils paramsUtils = new ParamsUtils(getContext(), params);
        OkHttpUtils.postJson(getContext(), "https://api.example/api/users/getAppInfo", paramsUtils.getPar(), new OkHttpUtils.OnOkHttpCallback() {
            @Override
            public void onFailure(IOException e) {
                LogUtils.i("e-->" + e.getMessage());
            }

            @Override
            public void onFailure(String str) {
                LogUtils.i("onFailure-->" + str);
            }

            @Override
            public void onSuccessful(String json) throws JSONException {
                LogUtils.i("json:" + json);
                // The fragment may have been detached by the time the response arrives, and
                // everything below needs the activity.
                if (getActivity() == null) {
                    return;
                }
                AppInfoModel appInfoModel = new Gson().fromJson(json, AppInfoModel.class);
                // The model is stored before the re-login check, so AppInfoManager holds it even
                // when login is pushed again.
                AppInfoManager.getInstance(getActivity().getApplicationContext()).setAppInfo(appInfoModel);
                if (appInfoModel.getData().isIsNeedReLogin()) {
                    LoginFragment fragment = new LoginFragment();
                    fragment.setBackMainFragment(true);
                    FragmentManager.startToFragment(getClass().getSimpleName(), getFragmentManager(), R.id.content, fragment);
                }else{
                    // The balance gets a yen sign in front; for example, an avaBalance of 12.5
                    // shows as "¥12.5".
                    money.setText("¥"+appInfoModel.getData().getAcc().getAvaBalance());
                    phoneNumber.setText(appInfoModel.getData().getUserInfo().getMobile());
                }
            }
        });
    }

    private void initView(View view) {
        icon = view.findViewById(R.id.icon);
        money = view.findViewById(R.id.moeny);
        moneyLayout = view.findViewById(R.id.moneyLayout);
        phoneNumber = view.findViewById(R.id.phoneNumber);
        loginOutLayout = view.findViewById(R.id.loginOutLayout);
        balanceLayout = view.findViewById(R.id.balanceLayout);
        loginOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting the key makes every later onResume route to login until a new login
                // stores it again.
                SharedPreferencesUtil.deleteKey(getContext(), "phone");
                LoginFragment fragment = new LoginFragment();
                fragment.setBackMainFragment(true);
                FragmentManager.startToFragment(getClass().getSimpleName(), getFragmentManager(), R.id.content,fragment);
            }
        });

        balanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike login, recharge is opened without a back-to-main flag, so it follows its
                // own back handling.
                RechargeFragment fragment = new RechargeFragment();
                FragmentManager.startToFragment(getClass().getSimpleName(), getFragmentManager(), R.id.content,fragment);
            }
        });
    }
}
