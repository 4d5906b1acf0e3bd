/*
 * Screen that lists Android query products in a three-column grid and opens a QueryFragment for
 * the tapped product. The view is built once and kept in rootView; later onCreateView calls only
 * detach it from its old parent and return it. Data flows from two POST requests. One returns the
 * list of product plates, and the product entries of one plate fill the shared data list that the
 * adapter displays. The other returns app info, whose image domain becomes the adapter's base url
 * and is cached in AppInfoManager. The adapter must exist before either response arrives, which is
 * why initRecyclerView runs before initRequestInfo.
 */
package com.ml.fengcha.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.Gson;
import com.ml.fengcha.R;
import com.ml.fengcha.adapter.QueryInfoAdapter;
import com.ml.fengcha.manager.AppInfoManager;
import com.ml.fengcha.manager.FragmentManager;
import com.ml.fengcha.model.AppInfoModel;
import com.ml.fengcha.model.QueryInfoModel;
import com.ml.fengcha.utils.LogUtils;
import com.ml.fengcha.utils.OkHttpUtils;
import com.ml.fengcha.utils.ParamsUtils;
import com.ml.fengcha.utils.ToolBarUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安卓检测工具
 */

public class AndroidToolFragment extends Fragment {

    private View rootView;
    private RadioButton basic;//基础检测
    private SegmentedGroup segmented;
    private RecyclerView recyclerView;
    private QueryInfoAdapter queryInfoAdapter;
    /**
     * The same list instance is handed to the adapter, so clearing or filling it here changes what
     * the grid shows once the adapter is notified.
     */
    private List<QueryInfoModel.DataBean.ProductInfosBean> data = new ArrayList<>();

    private ToolBarUtils toolBarUtils;
    /**
     * Image base url from the app-info response. It is mirrored into the adapter so item icons can
     * be resolved.
     */
    private String imageUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Set-up runs only when the cached view is first created, so returning from the back stack
        // neither resets the grid nor repeats the requests.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_android_tool,null);
            initView(rootView);
            initSegment();
            initRecyclerView();
            initRequestInfo();
        } else {
            // A view can only have one parent. The kept view is removed from the container it was
            // last attached to so the framework can attach it again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Fetches app info when none is cached. It is called from initRecyclerView only when
     * AppInfoManager has no stored model.
     */
    private void initRequestAppInfo(){
        Map<String,String> params = new HashMap<String, String>();
        ParamsUtils paramsUtils = new ParamsUtils(getContext(), params);
        OkHttpUtils.postJson(getContext(), "https://backend.example/api/users/getAppInfo", paramsUtils.getPar(), new OkHttpUtils.OnOkHttpCallback() {
            @Override
            public void onFailure(IOException e) {
                LogUtils.i("e-->"+e.getMessage());
            }

            @Override
            public void onFailure(String result) {
                LogUtils.i("onFailure-->"+result);
            }

            @Override
            public void onSuccessful(String result) throws JSONException {
                LogUtils.i("json:" + result);
                // The response can arrive after the fragment has left its activity. In that case
                // nothing is updated, because getActivity() is needed below.
                if (getActivity() == null) {
                    return;
                }

                JSONObject object = new JSONObject(result);

                JSONObject data = object.getJSONObject("data");

                // Reads data.qiniuDomain. The JSON must contain a "data" object with that string,
                // or a JSONException is thrown out of this callback.
                imageUrl = data.getString("qiniuDomain");

                LogUtils.i("imageUrl:"+imageUrl);

                queryInfoAdapter.setUrl(imageUrl);

                // The whole response is also parsed into AppInfoModel and stored, so later screens
                // find the domain in AppInfoManager without a new request.
                AppInfoModel appInfoModel =  new Gson().fromJson(result, AppInfoModel.class);

                AppInfoManager.getInstance(getActivity().getApplicationContext()).setAppInfo(appInfoModel);

            }
        });
    }

    /**
     * Must run before initRequestInfo, because the request callback calls notifyDataSetChanged on
     * the adapter created here.
     */
    private void initRecyclerView(){
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),3));

        if(data==null){
            data = new ArrayList<>();
        }

        data.clear();

        queryInfoAdapter = new QueryInfoAdapter(R.layout.item_query,data);

        // The cached domain is used when present. Otherwise initRequestAppInfo sets it later
        // through its callback.
        if(AppInfoManager.getInstance(getActivity().getApplicationContext()).getAppInfo()!=null){
            queryInfoAdapter.setUrl(AppInfoManager.getInstance(getActivity().getApplicationContext()).getAppInfo().getData().getQiniuDomain());
        }else{
            initRequestAppInfo();
        }

        recyclerView.setAdapter(queryInfoAdapter);

        // This fires for child views registered with addOnClickListener, here the row's
        // mainLayout. The position indexes the shared data list.
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                LogUtils.i("postion:"+position);

                QueryFragment queryFragment = new QueryFragment();
                queryFragment.setQueryTips("请输入手机IMEI");
                // The product's name becomes the query screen's title, and the product itself is
                // passed along so the next screen knows what to query.
                queryFragment.setTitle(data.get(position).getName());
                queryFragment.setQueryInfo(data.get(position));

                FragmentManager.startToFragment(getClass().getSimpleName(),getFragmentManager(),R.id.content,queryFragment);

            }
        });
    }

    /**
     * Clears the grid's list and requests all product plates with type "1". The list is refilled
     * only on success. On failure the error is only logged and the grid stays empty.
     */
    private void initRequestInfo(){
        data.clear();

        Map<String,String> params = new HashMap<String, String>();
        params.put("type","1");

        ParamsUtils paramsUtils = new ParamsUtils(getContext(), params);

        OkHttpUtils.postJson(getContext(), "https://backend.example/api/products/getAllProductPlate", paramsUtils.getPar(), new OkHttpUtils.OnOkHttpCallback() {
            @Override
            public void onFailure(IOException e) {
                LogUtils.i("e-->"+e.getMessage());
            }

            @Override
            public void onFailure(String result) {
                LogUtils.i("onFailure-->"+result);
            }

            @Override
            public void onSuccessful(String result) throws JSONException {
                LogUtils.i("json:" + result);

                QueryInfoModel queryInfoModel = new Gson().fromJson(result, QueryInfoModel.class);

                // Only the product infos of the plate at index 3 are shown. The response must hold
                // at least four plates, or get(3) throws.
                for(int i=0;i<queryInfoModel.getData().get(3).getProductInfos().size();i++) {

                    data.add(queryInfoModel.getData().get(3).getProductInfos().get(i));

                }

                LogUtils.i("data-->"+data.size());
                // The list was changed in place, so the adapter has to be told to redraw all rows.
                queryInfoAdapter.notifyDataSetChanged();

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // The toolbar helper is created once and reused. Its title and back button are reset on
        // every resume because other screens change them too.
        if(toolBarUtils==null){
            toolBarUtils = new ToolBarUtils(getActivity());
        }

        toolBarUtils.getmTitle().setText("安卓查询");
        toolBarUtils.getIv_back().setVisibility(View.INVISIBLE);

        // The back icon is hidden on this screen. The listener would pop the fragment back stack
        // only if it were made visible.
        toolBarUtils.getIv_back().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        //显示底部导航栏
        toolBarUtils.getIv_back().setVisibility(View.INVISIBLE);
        BottomNavigationView rb_bottomNavigation = getActivity().findViewById(R.id.bv_bottomNavigation);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rb_bottomNavigation.getLayoutParams();
        // WRAP_CONTENT lets the bottom navigation bar take its natural height again while this
        // screen is shown.
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        rb_bottomNavigation.setLayoutParams(layoutParams);


    }

    @Override
    public void onStop() {
        super.onStop();

    }

    private void initView(View view){
        basic = view.findViewById(R.id.basic);
        segmented = view.findViewById(R.id.segmented2);

        recyclerView = view.findViewById(R.id.recyclerView);

    }

    private void initSegment(){
        // Sets the segmented control's tint and background. It makes "basic" the checked segment
        // by default.
        segmented.setTintColor(Color.parseColor("#00c5a9"));
        segmented.setBackgroundColor(Color.parseColor("#FFFFFF"));
        basic.setChecked(true);
    }
}
