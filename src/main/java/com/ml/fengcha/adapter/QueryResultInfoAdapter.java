/*
 * Adapter for result rows. Each item is a map whose keys go into the title view and whose values
 * go into the value view of one row.
 */
package com.ml.fengcha.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ml.fengcha.R;

import java.util.List;
import java.util.Map;

/**
 * 查询结果信息适配器
 */

public class QueryResultInfoAdapter extends BaseQuickAdapter<Map<String, String>, BaseViewHolder> {

    public QueryResultInfoAdapter(int layoutResId, List<Map<String, String>> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String,String> item) {
        // Every entry writes to the same two views, so the row ends up showing the last pair the
        // map's iteration order yields. A one-entry map shows its only pair.
        for (String key : item.keySet()) {
            helper.setText(R.id.title,key);
            helper.setText(R.id.value,item.get(key));
        }
    }
    }
