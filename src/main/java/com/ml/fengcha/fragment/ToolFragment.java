/*
 * Shows a three-column grid of products for one of three segments, and opens a QueryFragment for a
 * tapped item. The root view is built once and reused by later onCreateView calls, so setup and
 * the first product request run only on first creation. Switching segment sets selectedTag and
 * re-requests the product list. Each reply takes the entry at index selectedTag and refills the
 * data list the adapter holds. The adapter's URL comes from stored app info or, when none is
 * stored, from a getAppInfo request.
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
import android.widget.RadioGroup;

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

public class ToolFragment extends Fragment {
    private RecyclerView recyclerView;
    private View rootView;
    private ToolBarUtils toolBarUtils;
    /**
     * This list is handed to QueryInfoAdapter by reference and is only cleared and refilled in
     * place, so the adapter sees each new segment after notifyDataSetChanged.
     */
    private List<QueryInfoModel.DataBean.ProductInfosBean> data = new ArrayList<>();
    private QueryInfoAdapter queryInfoAdapter;
    private RadioButton basic;
    private RadioButton expert;
    private RadioButton expertise;
    private SegmentedGroup segmented;
    /**
     * The same value indexes the reply's data array and is passed to QueryFragment when an item is
     * tapped.
     */
    private int selectedTag = 0; // 表示请求的类型  0 基本   1 专业   2 精通

    public ToolFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Setup and the first request run only while rootView is null, so a return from the back
        // stack keeps the loaded list and chosen segment.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tool, null);
            initView(rootView);
            initSegment();
            initRecyclerView();
            initRequestInfo(selectedTag);
            return rootView;
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootView已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    /**
     * Set from the getAppInfo reply's qiniuDomain key and passed on to queryInfoAdapter.setUrl.
     */
    private String imageUrl;

    /**
     * Called only when no app info is stored yet. It posts an empty parameter map and stores the
     * parsed model for other screens such as RechargeFragment.
     */
    private void initRequestAppInfo () {
        Map<String, String> map = new HashMap<>();
        ParamsUtils paramsUtils = new ParamsUtils(getContext(), map);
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
                if (getActivity() == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(json);
                // The domain is read straight from the raw JSON and given to the adapter before
                // the full model is parsed and stored.
                imageUrl = jsonObject.getJSONObject("data").getString("qiniuDomain");
                LogUtils.i("imageUrl:" + imageUrl);
                queryInfoAdapter.setUrl(imageUrl);
                Gson gson = new Gson();
                AppInfoModel appInfoModel = gson.fromJson(json, AppInfoModel.class);
                AppInfoManager.getInstance(getActivity().getApplicationContext()).setAppInfo(appInfoModel);

            }
        });

    }


    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        // Three items per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        if(data == null){
            data = new ArrayList<>();
        }
        // The list is emptied before the adapter is built, so the grid starts blank until
        // initRequestInfo's reply fills it.
        data.clear();

        queryInfoAdapter = new QueryInfoAdapter(R.layout.item_query, data);

        // With stored app info the URL is set at once; otherwise it is set later by the
        // initRequestAppInfo callback.
        if(AppInfoManager.getInstance(getActivity().getApplicationContext()).getAppInfo() != null){
            queryInfoAdapter.setUrl(AppInfoManager.getInstance(getActivity().getApplicationContext()).getAppInfo().getData().getQiniuDomain());
        }else {
            initRequestAppInfo();
        }
        recyclerView.setAdapter(queryInfoAdapter);
        // position indexes the shared data list, so the opened QueryFragment gets the product and
        // name from the segment now shown, along with the current selectedTag.
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                LogUtils.i("postion:" + position);
                QueryFragment queryFragment = new QueryFragment();
                queryFragment.setSelectedTag(selectedTag);
                queryFragment.setTitle(data.get(position).getName());
                queryFragment.setQueryInfo(data.get(position));
                // This is the app's own FragmentManager class, not the support one; it is given
                // this class's simple name, the support fragment manager and the R.id.content
                // container.
                FragmentManager.startToFragment(getClass().getSimpleName(), getFragmentManager(), R.id.content, queryFragment);
            }
        });

    }

    /**
     * 请求数据更新
     * 参数：用来判断是什么类型的数据，保存数据
     *
     * @param tag 分段选项的下标
     */
    private void initRequestInfo(final int tag) {
        // The list is emptied as soon as a segment is requested; the matching reply refills it.
        data.clear();
        Map<String, String> map = new HashMap<>();
        // The type parameter is always "1". The segment is chosen from the reply by index, not by
        // this parameter.
        map.put("type", "1");

        ParamsUtils paramsUtils = new ParamsUtils(getContext(), map);
        OkHttpUtils.postJson(getContext(), "https://api.example/api/products/getAllProductPlate", paramsUtils.getPar(), new OkHttpUtils.OnOkHttpCallback() {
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
                // A reply for a segment that is no longer chosen is dropped, and the chosen one
                // replaces whatever the list holds.
                if (tag != selectedTag) {
                    return;
                }
                data.clear();
                Gson gson = new Gson();
                QueryInfoModel queryInfoModel = gson.fromJson(json, QueryInfoModel.class);
                // The reply's data array is indexed by tag, so segment 2 needs at least three
                // entries. For example, tag 1 copies every product of data[1] in order.
                for(int i = 0; i < queryInfoModel.getData().get(tag).getProductInfos().size(); i ++){
                    data.add(queryInfoModel.getData().get(tag).getProductInfos().get(i));
                }
                LogUtils.i("data-->" + data.size());
                LogUtils.i("tag-->" + tag);
                // A single notify after the copy redraws the whole grid.
                queryInfoAdapter.notifyDataSetChanged();

            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // The toolbar wrapper is created once and reused on later resumes.
        if (toolBarUtils == null) {
            toolBarUtils = new ToolBarUtils(getActivity());

        }
        toolBarUtils.getmTitle().setText("苹果查询");
        // The back arrow is hidden on this screen even though a pop listener is attached to it.
        toolBarUtils.getIv_back().setVisibility(View.INVISIBLE);
        toolBarUtils.getIv_back().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        toolBarUtils.getIv_back().setVisibility(View.INVISIBLE);
        BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.bv_bottomNavigation);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomNavigationView.getLayoutParams();

        // This restores the bottom navigation that RechargeFragment.onResume collapses to height
        // 0.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        bottomNavigationView.setLayoutParams(layoutParams);

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    private void initView(View view) {
        basic = view.findViewById(R.id.basic);
        expert = view.findViewById(R.id.expert);
        expertise = view.findViewById(R.id.expertise);
        segmented = view.findViewById(R.id.segmented2);
        recyclerView = view.findViewById(R.id.recyclerView);


    }

    private void initSegment() {

        segmented.setTintColor(Color.parseColor("#00c5a9"));
        segmented.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // basic is checked before the listener is attached, so no callback fires here and the
        // first request comes only from onCreateView.
        basic.setChecked(true);
        segmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case sets selectedTag before requesting, so the tag check in onSuccessful
                // drops replies for segments left since; other ids are ignored.
                switch (checkedId) {

                    case R.id.expert:
                        LogUtils.i("onCheckedChanged1:" + checkedId);
                        selectedTag = 1;
                        initRequestInfo(selectedTag);
                        break;
                    case R.id.expertise:
                        LogUtils.i("onCheckedChanged1:" + checkedId);
                        selectedTag = 2;
                        initRequestInfo(selectedTag);

                        break;
                    case R.id.basic:
                        LogUtils.i("onCheckedChanged2:" + checkedId);
                        selectedTag = 0;
                        initRequestInfo(selectedTag);

                        break;
                    default:
                        break;
                }
            }
        });
    }
}
