/*
 * Lets the user pick a top-up amount and one of two payment options, then asks the server for a
 * payment page and opens it in PayActivity. On each resume it collapses the bottom navigation,
 * clears the custom amount and reposts getAppInfo. That reply is stored in AppInfoManager, after
 * which initSettingData shows the available balance and wires the two option images. The amount
 * tiles and option images only record choices in selectedAmountIndex and selectedPayType. When the
 * bottom button is tapped, initPay reads those fields, the custom amount field and the stored user
 * id.
 */
package com.ml.fengcha.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ml.fengcha.PayActivity;
import com.ml.fengcha.R;
import com.ml.fengcha.manager.AppInfoManager;
import com.ml.fengcha.model.AppInfoModel;
import com.ml.fengcha.utils.KeyboardUtils;
import com.ml.fengcha.utils.LogUtils;
import com.ml.fengcha.utils.OkHttpUtils;
import com.ml.fengcha.utils.ParamsUtils;
import com.ml.fengcha.utils.SharedPreferencesUtil;
import com.ml.fengcha.utils.ToastUtils;
import com.ml.fengcha.utils.ToolBarUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeFragment extends Fragment {
    private TextView money_number;
    private TextView recharge_flows_coin1;
    private TextView recharge_money1;
    private TextView recharge_flows_coin2;
    private TextView recharge_money2;
    private TextView recharge_flows_coin3;
    private TextView recharge_money3;
    private TextView recharge_flows_coin4;
    private TextView recharge_money4;
    private LinearLayout recharge_layout1;
    private LinearLayout recharge_layout2;
    private LinearLayout recharge_layout3;
    private LinearLayout recharge_layout4;
    private EditText edit_money;
    private ImageView check_type_wx;
    private ImageView check_type_zfb;
    private ImageView balan_icon;
    private LinearLayout wxpay_layout;
    private RelativeLayout applepay_layout;
    private RelativeLayout zfbpay_layout;
    private ImageView zfb_icon;
    private ImageView wx_icon;
    private RelativeLayout recharge_now_layout;
    private TextView tv;
    private TextView flows_price;
    /**
     * The chosen payment option is set by the two option images and read by initPay to pick the
     * productId. It is not reset in onResume, so a choice survives a return to this screen.
     */
    private int selectedPayType;
    private TextView nav_title;
    private TextView nav_right_title;
    private ImageView back_ima;
    /**
     * Index 0 to 3 of the highlighted amount tile, written only by settingSelectedStatus. It
     * decides the amount only when edit_money is empty.
     */
    private int selectedAmountIndex;

    public RechargeFragment() {
        selectedPayType = 0;  //默认情况下为0  0代表微信支付  1代表支付宝支付
        selectedAmountIndex = 0; //默认情况为0   0到3依次对应四个充值档位
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the root element's layout_ attributes are
        // not resolved against the container.
        View view = inflater.inflate(R.layout.flows_coin_recharge_fragment, null);
        // initView must run here, before onResume, because onResume already uses edit_money.
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new ToolBarUtils is built over the host activity on every resume, so this screen's
        // title and visible back arrow replace whatever the previous fragment set.
        ToolBarUtils toolBarUtils = new ToolBarUtils(getActivity());
        toolBarUtils.getmTitle().setText("充值");
        toolBarUtils.getIv_back().setVisibility(View.VISIBLE);
        toolBarUtils.getIv_back().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back pops this fragment off the fragment back stack rather than finishing the
                // activity.
                getFragmentManager().popBackStack();

            }
        });
        BottomNavigationView bottomNavigationView=getActivity().findViewById(R.id.bv_bottomNavigation);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomNavigationView.getLayoutParams();

        // A height of 0 collapses the bottom navigation while this screen shows;
        // ToolFragment.onResume sets it back to WRAP_CONTENT. The cast requires the bar's parent
        // to be a LinearLayout.
        layoutParams.height=0;
        bottomNavigationView.setLayoutParams(layoutParams);
        // Clearing the custom amount on every resume means that after a return from the payment
        // page, the highlighted tile's amount applies again.
        edit_money.setText("");
        KeyboardUtils.hideKeyboard(getActivity());
        // The balance text and the option-image listeners are only set once this request succeeds;
        // until then, taps on those images do nothing.
        initRequestAppInfo();
    }

    private void initRequestAppInfo () {
        Map<String, String> map = new HashMap<>();

        // The mobile parameter is sent only when a phone value is saved; otherwise the request
        // goes out with an empty map.
        if (SharedPreferencesUtil.getString(getContext(),"phone") != null) {
            map.put("mobile", SharedPreferencesUtil.getString(getContext(),"phone"));
        }
        LogUtils.i("par-->" + map);
        ParamsUtils paramsUtils = new ParamsUtils(getContext(), map);
        // Both failure callbacks only log, so a failed request leaves the balance text and option
        // listeners as they were.
        OkHttpUtils.postJson(getContext(), "https://api.example/api/users/getAppInfo", paramsUtils.getPar(), new OkHttpUtils.OnOkHttpCallback() {
            @Override
            public void onFailure(IOException e) {
                LogUtils.i("e-->" + e.getMessage());
            }

            @Override
            public void onFailure(String json) {
                LogUtils.i("onFailure-->" + json);
            }

            @Override
            public void onSuccessful(String json) throws JSONException {
                LogUtils.i("json:" + json);
                // The reply can arrive after the fragment is detached; returning here keeps
                // getActivity() from being null in the lines below.
                if (getActivity() == null) {
                    return;
                }
                Gson gson = new Gson();
                AppInfoModel appInfoModel = gson.fromJson(json, AppInfoModel.class);
                // The model is stored globally first, because initSettingData and initPay read it
                // back from AppInfoManager rather than from this local.
                AppInfoManager.getInstance(getActivity().getApplicationContext()).setAppInfo(appInfoModel);
                initSettingData();
            }
        });

    }

    private void initSettingData () {
        // This requires a stored app info model; it is only called from the getAppInfo success
        // callback, right after the model is stored.
        AppInfoManager appInfoManager = AppInfoManager.getInstance(getActivity().getApplicationContext());
        // Appending an empty string turns the balance value into text for setText.
        money_number.setText(appInfoManager.getAppInfo().getData().getAcc().getAvaBalance() + "");
        // Each call replaces the earlier listener on the image, so repeated resumes do not stack
        // handlers. The tapped option shows pay_se, the other pay_nomal, and selectedPayType
        // follows.
        check_type_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check_type_wx.setImageResource(R.mipmap.pay_se);
                check_type_zfb.setImageResource(R.mipmap.pay_nomal);
                selectedPayType = 0;
            }
        });
        check_type_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check_type_wx.setImageResource(R.mipmap.pay_nomal);
                check_type_zfb.setImageResource(R.mipmap.pay_se);
                selectedPayType = 1;
            }
        });
    }

    private void initView(View view) {
        money_number = view.findViewById(R.id.moeny_number);
        //充值数目1对应的父布局
        recharge_layout1 = view.findViewById(R.id.recharge_layout1);
        //充值数目2对应的父布局
        recharge_layout2 = view.findViewById(R.id.recharge_layout2);
        //充值数目3对应的父布局
        recharge_layout3 = view.findViewById(R.id.recharge_layout3);
        //充值数目4对应的父布局
        recharge_layout4 = view.findViewById(R.id.recharge_layout4);
        //充值数目对应的文本
        recharge_flows_coin1 = view.findViewById(R.id.recharge_flows_coin1);
        //充值数目对应的文本
        recharge_flows_coin2 = view.findViewById(R.id.recharge_flows_coin2);
        //充值数目对应的文本
        recharge_flows_coin3 = view.findViewById(R.id.recharge_flows_coin3);
        //充值数目对应的文本
        recharge_flows_coin4 = view.findViewById(R.id.recharge_flows_coin4);
        //充值金额
        recharge_money1 = view.findViewById(R.id.recharge_money1);
        //充值金额
        recharge_money2 = view.findViewById(R.id.recharge_money2);
        //充值金额
        recharge_money3 = view.findViewById(R.id.recharge_money3);
        //充值金额
        recharge_money4 = view.findViewById(R.id.recharge_money4);
        //自定义充值
        edit_money = view.findViewById(R.id.edit_money);
        //微信icon
        wx_icon = view.findViewById(R.id.wx_icon);
        //微信支付选择的
        check_type_wx = view.findViewById(R.id.check_type_wx);
        //支付宝icon
        zfb_icon = view.findViewById(R.id.zfb_icon);
        //支付宝支付选择的
        check_type_zfb = view.findViewById(R.id.check_type_zfb);
        //支付宝布局
        zfbpay_layout = view.findViewById(R.id.zfbpay_layout);
        //微信支付布局
        wxpay_layout = view.findViewById(R.id.wxpay_layout);

        //立即充值底部布局
        recharge_now_layout = view.findViewById(R.id.recharge_now_layout);
        // The button only logs the two choices and delegates; the whole request is built in
        // initPay.
        recharge_now_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.i("选中金额:" + selectedAmountIndex);
                LogUtils.i("支付类型:" + selectedPayType);
                initPay();
            }
        });

        //打开第一个布局的选择器
        settingSelectedStatus(recharge_layout1, recharge_flows_coin1, recharge_money1);

        // 布局1
        recharge_layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tile first clears all twelve views' selected state, so only the tapped
                // tile stays highlighted and selectedAmountIndex follows it.
                closeBackgroundColor();
                settingSelectedStatus(recharge_layout1, recharge_flows_coin1, recharge_money1);
            }
        });
        // 布局2
        recharge_layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBackgroundColor();
                settingSelectedStatus(recharge_layout2, recharge_flows_coin2, recharge_money2);
            }
        });
        // 布局3
        recharge_layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBackgroundColor();
                settingSelectedStatus(recharge_layout3, recharge_flows_coin3, recharge_money3);

            }
        });
        // 布局4
        recharge_layout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBackgroundColor();
                settingSelectedStatus(recharge_layout4, recharge_flows_coin4, recharge_money4);

            }
        });
    }

    /**
     * Maps the tile's view id to selectedAmountIndex and sets the selected state on the tile and
     * its two texts. It does not clear other tiles, so callers after setup run
     * closeBackgroundColor first. An id outside the four cases leaves the index unchanged.
     */
    private void settingSelectedStatus(LinearLayout recharge_layout, TextView t1, TextView t2) {
        switch (recharge_layout.getId()) {
            case R.id.recharge_layout1:
                selectedAmountIndex = 0;
                break;
            case R.id.recharge_layout2:
                selectedAmountIndex = 1;
                break;
            case R.id.recharge_layout3:
                selectedAmountIndex = 2;
                break;
            case R.id.recharge_layout4:
                selectedAmountIndex = 3;
                break;
        }

        recharge_layout.setSelected(true);
        t1.setSelected(true);
        t2.setSelected(true);
    }

    /**
     * 关闭充值背景色
     */

    private void closeBackgroundColor() {
        // All four layouts and their eight texts are reset; selectedAmountIndex is left as it was
        // until settingSelectedStatus writes it.
        recharge_layout1.setSelected(false);
        recharge_layout2.setSelected(false);
        recharge_layout3.setSelected(false);
        recharge_layout4.setSelected(false);
        recharge_flows_coin1.setSelected(false);
        recharge_flows_coin2.setSelected(false);
        recharge_flows_coin3.setSelected(false);
        recharge_flows_coin4.setSelected(false);
        recharge_money1.setSelected(false);
        recharge_money2.setSelected(false);
        recharge_money3.setSelected(false);
        recharge_money4.setSelected(false);
    }

    private void initPay () {
        // AppInfoManager must already hold a model from a successful getAppInfo reply, because the
        // user id below is read from it.
        AppInfoManager appInfoManager = AppInfoManager.getInstance(getActivity().getApplicationContext());
        Map<String, String> map = new HashMap<>();

        //产品编号
        if (selectedPayType == 0) {
            // selectedPayType 0 sends productId "24", and any other value sends "23".
            map.put("productId", "24");
        } else {
            map.put("productId", "23");
        }
        // 充值数额
        if (edit_money.getText().toString().length() > 0) {
            // A non-empty custom amount overrides the tile and is sent as typed, without parsing.
            // For example, typing 25 sends amount "25" even with the 100 tile highlighted.
            map.put("amount", edit_money.getText().toString());
        } else {
            // With the field empty, indexes 0, 1 and 2 map to 10, 30 and 50, and any other value
            // maps to 100. For example, the third tile (index 2) sends "50".
            if (selectedAmountIndex == 0) {
                map.put("amount", 10 + "");
            } else if (selectedAmountIndex == 1) {
                map.put("amount", 30 + "");
            } else if (selectedAmountIndex == 2) {
                map.put("amount", 50 + "");
            } else {
                map.put("amount", 100 + "");
            }
        }

        // The user id goes into the same map, which ParamsUtils wraps into the posted parameters.
        map.put("userId", appInfoManager.getAppInfo().getData().getUserInfo().getId() + "");
        ParamsUtils paramsUtils = new ParamsUtils(getContext(), map);
        OkHttpUtils.postJson(getContext(), "https://api.example/api/pays/create", paramsUtils.getPar(), new OkHttpUtils.OnOkHttpCallback() {
            @Override
            public void onFailure(IOException e) {
                LogUtils.i("e-->" + e.getMessage());
                // Toasts are shown only while an activity is attached, since the reply may come
                // after the fragment has left.
                if (getActivity() != null) {
                    ToastUtils.showShort(getContext(), "支付失败,请稍后重试");
                }
            }

            @Override
            public void onFailure(String json) {
                LogUtils.i("onFailure-->" + json);
                if (getActivity() != null) {
                    ToastUtils.showShort(getContext(), "支付失败,请稍后重试");
                }
            }

            @Override
            public void onSuccessful(String json) throws JSONException {
                LogUtils.i("json:" + json);
                if (getActivity() == null) {
                    return;
                }
                // getJSONObject and getString throw JSONException when data or payUrl is missing;
                // onSuccessful rethrows it to its caller instead of opening a page.
                JSONObject jsonObject = new JSONObject(json);

                String url = jsonObject.getJSONObject("data").getString("payUrl");
                // The payment URL reaches PayActivity only through the extra key "url".
                Intent intent = new Intent(getActivity(), PayActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
    }
}
