/*
 * Adapter for the device-information list: each DeviceModel becomes one row, with its name and
 * title written into the two text views of the row layout given to the constructor.
 */
package com.ml.fengcha.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ml.fengcha.R;
import com.ml.fengcha.model.DeviceModel;

import java.util.List;

/**
 * 设备信息列表的adapter
 */

public class DeviceAdapter extends BaseQuickAdapter<DeviceModel,BaseViewHolder> {
    public DeviceAdapter(int layoutResId, List<DeviceModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceModel item) {
        helper.setText(R.id.name,item.getName()).setText(R.id.title,item.getTitle());
    }
}
