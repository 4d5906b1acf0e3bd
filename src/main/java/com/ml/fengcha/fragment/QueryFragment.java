/*
 * Lets the user type a device identifier and run a paid lookup for the product held in queryInfo,
 * then opens the results screen. The caller must call setQueryInfo before the view is created, and
 * may also set title, queryTips and selectedTag, because initView and onResume read these fields.
 * A tap on the query button with non-empty text calls initRequestAppInfo, which stores the app
 * info and then either sends the user to LoginFragment or calls initRequestQueryInfo. That second
 * request either sends the user to RechargeFragment or flattens the returned data into a map for
 * QueryResultFragment. While resumed, the fragment shows the toolbar back arrow and collapses the
 * activity's bottom navigation, which onStop restores.
 */
package com.ml.fengcha.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.ml.fengcha.R;
import com.ml.fengcha.manager.AppInfoManager;
import com.ml.fengcha.manager.FragmentManager;
import com.ml.fengcha.model.AppInfoModel;
import com.ml.fengcha.model.QueryInfoModel;
import com.ml.fengcha.utils.LogUtils;
import com.ml.fengcha.utils.OkHttpUtils;
import com.ml.fengcha.utils.ParamsUtils;
import com.ml.fengcha.utils.SharedPreferencesUtil;
import com.ml.fengcha.utils.ToastUtils;
import com.ml.fengcha.utils.ToolBarUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryFragment extends Fragment {

    private ToolBarUtils toolBarUtils;
    private String title;
    private RelativeLayout searchLayout;
    private EditText search;
    private TextView price;
    private TextView query;
    private TextView titleDesc;
    private AdView mAdView;
    /**
     * Must be set before onCreateView: initView reads its selling price and name, and
     * initRequestQueryInfo sends its id as productId.
     */
    private QueryInfoModel.DataBean.ProductInfosBean queryInfo;
    private KProgressHUD hud;

    /**
     * Optional hint for the search box; it is applied only in initView, so a value set after the
     * view is created does not change the hint.
     */
    private String queryTips;

    public String getQueryTips() {
        return queryTips;
    }

    public void setQueryTips(String queryTips) {
        this.queryTips = queryTips;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Read only in initView, and it only matters when the stored phone matches the one value
     * compared there.
     */
    private int selectedTag = 0;

    public int getSelectedTag() {
        return selectedTag;
    }

    public void setSelectedTag(int selectedTag) {
        this.selectedTag = selectedTag;
    }

    public QueryInfoModel.DataBean.ProductInfosBean getQueryInfo() {
        return queryInfo;
    }

    public void setQueryInfo(QueryInfoModel.DataBean.ProductInfosBean queryInfo) {
        this.queryInfo = queryInfo;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_query, null);
        // initView runs before initAd, and both look up their widgets in this newly inflated view.
        initView(view);
        initAd(view);
        return view;
    }

    private void initAd(View view) {
        mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Of the listener callbacks, only the failure callback does anything: it logs the error
        // code.
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("TAG", "errorCode:" + errorCode);
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar helper is created once and reused on later resumes.
        if(toolBarUtils==null){
            toolBarUtils = new ToolBarUtils(getActivity());
        }
        toolBarUtils.getIv_back().setVisibility(View.VISIBLE);
        toolBarUtils.getIv_back().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the back stack, which returns to the fragment shown before this one.
                getFragmentManager().popBackStack();
            }
        });
        toolBarUtils.getmTitle().setText(title);

        BottomNavigationView bottomNavigation = getActivity().findViewById(R.id.bv_bottomNavigation);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomNavigation.getLayoutParams();
        // A height of 0 hides the bottom navigation while this screen is in front, and onStop sets
        // it back to WRAP_CONTENT.
        layoutParams.height = 0;
        bottomNavigation.setLayoutParams(layoutParams);
    }

    @Override
    public void onStop() {
        super.onStop();
        BottomNavigationView bottomNavigation = getActivity().findViewById(R.id.bv_bottomNavigation);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomNavigation.getLayoutParams();
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        bottomNavigation.setLayoutParams(layoutParams);
    }

    private void initView(View view) {
        search = view.findViewById(R.id.search);
        // The layout's own hint is kept when no queryTips were set.
        if(queryTips!=null){
            search.setHint(queryTips);
        }
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchLayout = view.findViewById(R.id.searchLayout);
        query = view.findViewById(R.id.query);
        query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only non-empty input starts the request chain. The check counts spaces, although
                // initRequestQueryInfo later strips them from the sn.
                if(search.getText().toString().length()>0){
                    initRequestAppInfo();
                }else{
                    ToastUtils.showShort(getContext(), "请输入IMEI/序列号");
                }
            }
        });
        price = view.findViewById(R.id.price);
        // Price visibility: with no stored phone it is hidden. With the one phone value compared
        // below, it is shown only when selectedTag is non-zero. With any other phone it is shown.
        if(SharedPreferencesUtil.getString(getContext(), "phone")!=null){
            if(SharedPreferencesUtil.getString(getContext(), "phone").equals("10000000000")){
                if(selectedTag==0){
                    price.setVisibility(View.INVISIBLE);
                }else {
                    price.setVisibility(View.VISIBLE);
                }
            }else {
                price.setVisibility(View.VISIBLE);
            }
        }else{
            price.setVisibility(View.INVISIBLE);
        }

        titleDesc = view.findViewById(R.id.title);
        // The label is the fixed prefix plus the selling price plus a unit suffix; for example, a
        // price of 5 shows the prefix, then 5, then the unit.
        price.setText("单次查询价格:"+queryInfo.getSellingPrice()+"元");
        // Concatenating with an empty string turns a null name into the text "null".
        titleDesc.setText(""+queryInfo.getName());
    }

    /**
     * First request of the query chain. It posts the stored phone as mobile and saves the parsed
     * AppInfoModel in the AppInfoManager singleton. initRequestQueryInfo depends on that saved
     * value for the user id, so this call must finish before it.
     */
    private void initRequestAppInfo() {
        Map<String, String> paramsMap = new HashMap<>();
        if(SharedPreferencesUtil.getString(getContext(), "phone")!=null){
            // When no phone is stored, mobile is left out of the request entirely.
            paramsMap.put("mobile", SharedPreferencesUtil.getString(getContext(), "phone"));
        }
        ParamsUtils paramsUtils = new ParamsUtils(getContext(), paramsMap);
        String url = "https://backend.example/api/users/getAppInfo";
        OkHttpUtils.postJson(getContext(), url, paramsUtils.getPar(), new OkHttpUtils.OnOkHttpCallback() {
            @Override
            public void onFailure(IOException e) {
                // Failures here are only logged; no progress indicator exists yet, because the hud
                // is created by the next request.
                LogUtils.i("e-->"+e.getMessage());
            }

            @Override
            public void onFailure(String errorMesg) {
                LogUtils.i("onFailure-->"+errorMesg);
            }

            @Override
            public void onSuccessful(String response) throws JSONException {
                LogUtils.i("json:" + response);
                // The response can arrive after the fragment has been detached; returning here
                // avoids calling getActivity().getApplicationContext() on null.
                if (getActivity() == null) {
                    return;
                }
                AppInfoModel appInfoModel = new Gson().fromJson(response, AppInfoModel.class);
                // Saved before the branch, so both the login path and the query path see the
                // latest app info.
                AppInfoManager.getInstance(getActivity().getApplicationContext()).setAppInfo(appInfoModel);
                // When the server asks for a new login, the user is sent to LoginFragment and the
                // query request is not sent.
                if(appInfoModel.getData().isIsNeedReLogin()){
                    ToastUtils.showShort(getContext(), "您还没有登录,请登录!");
                    LoginFragment loginFragment = new LoginFragment();
                    FragmentManager.startToFragment(getClass().getSimpleName(), getFragmentManager(), R.id.content, loginFragment);
                }else{
                    initRequestQueryInfo();
                }
            }
        });

    }

    /**
     * Parses a fixed sample response and runs the same one-level flatten and navigation as the
     * success path of initRequestQueryInfo. The difference is that each JSON step here is wrapped
     * in its own try/catch.
     */
    private void test(){
        String s = "{\"data\":{\"sn\":\"DNPSME61HG70\",\"model\":\"iPhone 7\",\"color\":\"玫瑰金色\",\"type\":\"MM\",\"number\":\"A1660/A1780\",\"identifier\":\"iPhone9,1\",\"order\":\"MNAD2CH/A\",\"network\":\"GSM/CDMA/LTE\",\"activated\":true,\"coverage\":\"expired\",\"daysleft\":0,\"support\":\"expired\",\"applecare\":false,\"manufacturer\":\"Foxconn\",\"img\":\"http://acs.3023data.com/apple/07mk.png\",\"renovate\":{\"probability\":\"99.9%\",\"result\":\"如果该设备为非官方渠道新购（30天内购买），那么该设备有 99.9% 的可能是翻新机\"},\"purchase\":{\"date\":\"2016-12-13\"},\"capacity\":\"32GB\",\"production\":{\"start\":\"2016-10-28\",\"end\":\"2016-11-03\",\"origin\":\"中国（成都）\"}},\"errorCode\":\"\",\"errorMsg\":\"\",\"success\":true}";
        JSONObject data = null;
        try {
            JSONObject jsonObject = new JSONObject(s);
            data = jsonObject.getJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> info = new HashMap<>();
        Iterator iter = data.keys();
        while (iter.hasNext()) {
            String key = iter.next().toString();
            String value = null;
            try {
                value = data.get(key).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A value whose string form contains a brace is treated as a nested object, and its
            // fields are merged into the same map.
            if(value.indexOf("{")!=-1){
                JSONObject childData = null;
                try {
                    childData =  data.getJSONObject(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Iterator iterChild = childData.keys();
                while (iterChild.hasNext()) {
                    String childKey = iterChild.next().toString();
                    String childValue = null;
                    try {
                        childValue = childData.get(childKey).toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    info.put(childKey, childValue);
                }
            }else{
                info.put(key, value);
            }

        }
        LogUtils.i("data-->"+info);
        QueryResultFragment queryResultFragment = new QueryResultFragment();
        queryResultFragment.setInfo(info);
        FragmentManager.startToFragment(getClass().getSimpleName(), getFragmentManager(), R.id.content, queryResultFragment);
    }

    /**
     * Second request of the chain. It shows a cancellable spinner, posts userId, productId and sn
     * to checkCoverages, and dismisses the spinner in every callback.
     */
    private void initRequestQueryInfo() {
        hud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
        Map<String, String> paramsMap = new HashMap<>();
        // Reads the user id from the app info that initRequestAppInfo stored just before calling
        // this method.
        paramsMap.put("userId", "" + AppInfoManager.getInstance(getActivity().getApplicationContext()).getAppInfo().getData().getUserInfo().getId());
        paramsMap.put("productId", "" + queryInfo.getId());
        // All spaces are removed from the input; for example, "AB 12 CD" is sent as "AB12CD".
        paramsMap.put("sn", search.getText().toString().replaceAll(" ", ""));
        ParamsUtils paramsUtils = new ParamsUtils(getContext(), paramsMap);
        String url = "https://backend.example/api/orders/checkCoverages";
        OkHttpUtils.postJson(getContext(), url, paramsUtils.getPar(), new OkHttpUtils.OnOkHttpCallback() {
            @Override
            public void onFailure(IOException e) {
                LogUtils.i("e-->"+e.getMessage());
                // The spinner is dismissed even if the fragment is gone, but the toast is shown
                // only while it is still attached.
                hud.dismiss();
                if (getActivity() != null) {
                    ToastUtils.showShort(getContext(), "查询失败,请稍后重试");
                }
            }

            @Override
            public void onFailure(String errorMesg) {
                LogUtils.i("onFailure-->"+errorMesg);
                hud.dismiss();
                if (getActivity() != null) {
                    ToastUtils.showShort(getContext(), "查询失败,请稍后重试");
                }
            }

            @Override
            public void onSuccessful(String response) throws JSONException {
                LogUtils.i("json:" + response);
                JSONObject jsonObject = new JSONObject(response);
                hud.dismiss();
                // Checked after the dismiss, so the spinner closes even when the fragment is no
                // longer attached.
                if (getActivity() == null) {
                    return;
                }
                // For this error code, the server's errorMsg is shown and the user is sent to
                // RechargeFragment instead of the results screen.
                if(jsonObject.getString("errorCode").equals("20001")){
                    ToastUtils.showShort(getContext(), jsonObject.getString("errorMsg"));
                    RechargeFragment rechargeFragment = new RechargeFragment();
                    FragmentManager.startToFragment(getClass().getSimpleName(), getFragmentManager(), R.id.content, rechargeFragment);
                }else{
                    JSONObject data = jsonObject.getJSONObject("data");
                    // Flatten nested objects one level deep into a single key/value map
                    Map<String, String> info = new HashMap<>();
                    Iterator iter = data.keys();
                    while (iter.hasNext()) {
                        String key = iter.next().toString();
                        String value = data.get(key).toString();
                        // Example: {"sn":"X","purchase":{"date":"D"}} becomes {sn=X, date=D}.
                        // Objects nested deeper than one level stay as their JSON text, and a
                        // child key that matches another key overwrites it in the map.
                        if(value.indexOf("{")!=-1){
                            JSONObject childData = data.getJSONObject(key);
                            Iterator iterChild = childData.keys();
                            while (iterChild.hasNext()) {
                                String childKey = iterChild.next().toString();
                                String childValue = childData.get(childKey).toString();
                                info.put(childKey, childValue);
                            }
                        }else{
                            info.put(key, value);
                        }
                    }

                    QueryResultFragment queryResultFragment = new QueryResultFragment();
                    // setInfo also stores a copy of the map in the new fragment's arguments.
                    queryResultFragment.setInfo(info);
                    FragmentManager.startToFragment(getClass().getSimpleName(), getFragmentManager(), R.id.content, queryResultFragment);
                }
            }
        });
    }

}
