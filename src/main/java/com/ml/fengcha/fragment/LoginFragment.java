/*
 * Lets a user request an SMS code for a mobile number and then log in with that number and code,
 * both sent as JSON posts through OkHttpUtils.postJson. A successful login saves the number under
 * the "phone" key in SharedPreferences, stores the parsed LoginInfoModel in AppInfoManager, and
 * pops this fragment off the back stack. While attached to MainActivity it registers itself as the
 * back listener with interception on, so the system back key reaches onBackForward. The toolbar
 * arrow and the system back key both follow the same backMainFragment rule. The countdown timer is
 * built when a code is requested, but it is started only in the send-code success callback.
 */
package com.ml.fengcha.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ml.fengcha.MainActivity;
import com.ml.fengcha.R;
import com.ml.fengcha.inter.FragmentBackListener;
import com.ml.fengcha.manager.AppInfoManager;
import com.ml.fengcha.model.LoginInfoModel;
import com.ml.fengcha.utils.LogUtils;
import com.ml.fengcha.utils.OkHttpUtils;
import com.ml.fengcha.utils.ParamsUtils;
import com.ml.fengcha.utils.SharedPreferencesUtil;
import com.ml.fengcha.utils.ToastUtils;
import com.ml.fengcha.utils.ToolBarUtils;
import com.ml.fengcha.utils.VerificationCountDownTimer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 登录界面
 */

public class LoginFragment extends Fragment implements View.OnClickListener, FragmentBackListener {
    private ToolBarUtils toolBarUtils;
    private Button sendCode;
    private EditText phone;
    private EditText code;
    private RelativeLayout loginLayout;
    private VerificationCountDownTimer verificationCountDownTimer;
    /**
     * When true, back navigation pops to the entry with id 0 and selects the device tab instead of
     * popping one level.
     */
    private boolean backMainFragment;

    public boolean isBackMainFragment() {
        return backMainFragment;
    }

    public void setBackMainFragment(boolean backMainFragment) {
        this.backMainFragment = backMainFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root means the layout's own root LayoutParams are not applied here; the container
        // decides sizing.
        View inflate = inflater.inflate(R.layout.fragment_login, null);
        initView(inflate);
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (toolBarUtils == null) {
            toolBarUtils = new ToolBarUtils(getActivity());
        }
        // The back arrow is shown here and hidden again by MeFragment.onResume, so each fragment
        // sets it on every resume.
        toolBarUtils.getIv_back().setVisibility(View.VISIBLE);
        toolBarUtils.getmTitle().setText("登录");
        toolBarUtils.getIv_back().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (backMainFragment) {
                    LogUtils.i("backMainFragment");
                    // With flags 0 the entry with id 0 stays on the stack and only the entries
                    // above it are removed.
                    getFragmentManager().popBackStack(0, 0);
                    ((MainActivity) getActivity()).getBv_bottomNavigation().setSelectedItemId(R.id.menu_device);
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        BottomNavigationView bv_bottomNavigation = getActivity().findViewById(R.id.bv_bottomNavigation);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) (bv_bottomNavigation.getLayoutParams());
        // A height of 0 hides the bottom navigation while login is shown; MeFragment.onResume puts
        // it back to WRAP_CONTENT.
        layoutParams.height = 0;
        bv_bottomNavigation.setLayoutParams(layoutParams);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initView(View view) {

        phone = view.findViewById(R.id.phone);
        code = view.findViewById(R.id.code);
        sendCode = view.findViewById(R.id.sendCode);
        sendCode.setOnClickListener(this);
        loginLayout = view.findViewById(R.id.loginLayout);
        loginLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The send-code button and the login row share this listener, so the view id chooses the
        // action.
        switch (view.getId()) {
            case R.id.sendCode:
                checkPhoneAndSendCode();
                break;
            case R.id.loginLayout:
                initRequestLogin();
                break;
        }
    }

    private void checkPhoneAndSendCode() {
        // The empty case is checked first so an empty field gets its own message instead of the
        // format error.
        if (phone.getText().toString().equals("")) {
            ToastUtils.showShort(getContext(), "请输入正确手机号码");
        } else if (!isMobileNO(phone.getText().toString())) {
            ToastUtils.showShort(getContext(), "电话号码格式不正确");
        } else {
            initRequestSendCode();
            // The timer is built once for the sendCode button, with 60000 ms total and a 1000 ms
            // tick, and is reused on later requests.
            if (verificationCountDownTimer == null) {
                verificationCountDownTimer = new VerificationCountDownTimer(sendCode, 60000, 1000);
            }
        }
    }

    //发送验证码
    private void initRequestSendCode() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone.getText().toString());
        ParamsUtils paramsUtils = new ParamsUtils(getContext(), params);
        OkHttpUtils.postJson(getContext(), "https://api.example/api/users/sendValidateCode", paramsUtils.getPar(), new OkHttpUtils.OnOkHttpCallback() {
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
                // The countdown starts only when the server accepts the request, so a failed send
                // leaves the button unchanged.
                verificationCountDownTimer.start();
            }
        });
    }

    //登录
    private void initRequestLogin() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone.getText().toString());
        // The login request takes the code exactly as typed; only the phone number is validated
        // before the send-code request.
        params.put("smsCode", code.getText().toString());
        ParamsUtils paramsUtils = new ParamsUtils(getContext(), params);
        OkHttpUtils.postJson(getContext(), "https://api.example/api/users/login", paramsUtils.getPar(), new OkHttpUtils.OnOkHttpCallback() {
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
                // The response can arrive after the fragment has left its activity, and the steps
                // below need a context and a fragment manager.
                if (getActivity() == null) {
                    return;
                }
                // MeFragment reads this key to decide whether the user counts as logged in.
                SharedPreferencesUtil.putString(getContext(), "phone",phone.getText().toString());
                LoginInfoModel loginInfoModel = new Gson().fromJson(json, LoginInfoModel.class);
                AppInfoManager.getInstance(getActivity().getApplicationContext()).setLoginInfo(loginInfoModel);
                // This returns to the screen that opened login; MeFragment's onResume then finds
                // the stored phone and loads account data.
                getFragmentManager().popBackStack();
            }
        });
    }

    private boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        }
        // Accepts exactly 11 digits starting with 1 and a second digit from 3 to 9; for example,
        // "13812345678" matches as "138" followed by eight digits.
        return mobiles.matches("^((1[3-9][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.i("onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.i("onDetach");
        // Clearing the listener and interception stops MainActivity from sending back presses to a
        // fragment that is gone.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBackListener(null);
            ((MainActivity) getActivity()).setInterception(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) context;
            // Registering here pairs with the clearing in onDetach.
            mainActivity.setBackListener(this);
            mainActivity.setInterception(true);
        }
    }

    @Override
    public void onBackForward() {
        // Same rule as the toolbar arrow in onResume, so the system back key and the arrow behave
        // the same way.
        if (backMainFragment) {
            LogUtils.i("backMainFragment");
            getFragmentManager().popBackStack(0, 0);
            ((MainActivity) getActivity()).getBv_bottomNavigation().setSelectedItemId(R.id.menu_device);
        } else {
            getFragmentManager().popBackStack();
        }
    }
}
