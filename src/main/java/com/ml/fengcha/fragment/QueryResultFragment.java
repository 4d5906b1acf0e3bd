/*
 * Shows the flattened lookup result as a vertical list, one row per key of the info map. setInfo
 * keeps the map in a field and also saves a HashMap copy in the arguments. onCreateView reads the
 * arguments back when the field is null, then builds a list of single-entry maps for
 * QueryResultInfoAdapter. While resumed, the fragment shows a fixed toolbar title and collapses
 * the bottom navigation, and onStop restores it.
 */
package com.ml.fengcha.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.ml.fengcha.R;
import com.ml.fengcha.adapter.QueryResultInfoAdapter;
import com.ml.fengcha.utils.LogUtils;
import com.ml.fengcha.utils.ToolBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QueryResultFragment extends Fragment {

    private ToolBarUtils toolBarUtils;
    /**
     * Stored by the setter, but onResume shows a fixed title rather than this field.
     */
    private String title;
    private Map<String, String> info;
    private RecyclerView recyclerView;
    /**
     * Row data for the adapter: each element is a map with exactly one key/value pair taken from
     * info.
     */
    private List<Map<String, String>> data = new ArrayList<>();
    private QueryResultInfoAdapter queryResultInfoAdapter;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Map<String, String> getInfo() {
        return info;
    }

    public void setInfo(Map<String, String> info) {
        this.info = info;
        // Kept in the arguments too, so a fragment that Android recreates gets it back.
        Bundle arguments = new Bundle();
        // The map is copied into a HashMap so that the stored value is Serializable whatever Map
        // type the caller passed.
        arguments.putSerializable("info", new HashMap<>(info));
        setArguments(arguments);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_query_result, null);
        // The field is null when the system recreated this fragment from its arguments only.
        if (info == null) {
            info = (Map<String, String>) getArguments().getSerializable("info");
        }
        initView(view);
        initRecyclerView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar helper is created once and reused on later resumes.
        if(toolBarUtils==null){
            toolBarUtils = new ToolBarUtils(getActivity());
        }
        toolBarUtils.getIv_back().setVisibility(View.VISIBLE);
        toolBarUtils.getmTitle().setText("查询结果");
        BottomNavigationView bottomNavigation = getActivity().findViewById(R.id.bv_bottomNavigation);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomNavigation.getLayoutParams();
        // The same collapse and restore of the bottom navigation as on the query screen.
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
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if(data==null){
            data = new ArrayList<>();
        }
        // The list is a field that outlives the view, so it is cleared before refilling; otherwise
        // each new view would show every row again.
        data.clear();
        Set<String> keys = info.keySet();
        // Example: info {sn=X, model=Y} becomes [{sn=X}, {model=Y}], in the map's iteration order.
        for (String key : keys){
            Map<String, String> map = new HashMap<>();
            map.put(key, info.get(key));
            data.add(map);
        }
        // The adapter is created once over the same data list, so clearing and refilling that list
        // is what updates its rows.
        if(queryResultInfoAdapter==null){
            queryResultInfoAdapter = new QueryResultInfoAdapter(R.layout.item_query_result, data);
        }
        recyclerView.setAdapter(queryResultInfoAdapter);
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Child clicks are only logged with their position.
                LogUtils.i("postion:"+position);
            }
        });
    }
}
