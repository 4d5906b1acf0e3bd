/*
 * Adapter for the product grid. Each row shows the product name and an icon whose address joins
 * the base url from setUrl, a slash, the item's url and ".png". A click on the row's mainLayout
 * view goes to the host's child-click listener. The base url should be set before rows bind,
 * because it is read each time a row binds.
 */
package com.ml.fengcha.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ml.fengcha.R;
import com.ml.fengcha.model.QueryInfoModel;
import com.ml.fengcha.utils.GlideUtils;

import java.util.List;

/**
 * 查询信息列表的adapter
 */

public class QueryInfoAdapter extends BaseQuickAdapter<QueryInfoModel.DataBean.ProductInfosBean, BaseViewHolder> {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public QueryInfoAdapter(int layoutResId, List<QueryInfoModel.DataBean.ProductInfosBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, QueryInfoModel.DataBean.ProductInfosBean item) {
        // Registering mainLayout as a clickable child is what lets an OnItemChildClickListener on
        // the RecyclerView receive the tap and its adapter position.
        helper.setText(R.id.desc,item.getName()).addOnClickListener(R.id.mainLayout);

        ImageView img = helper.getView(R.id.icon);
        // For example, base "base" and item url "p1" give "base/p1.png". If url was never set, the
        // string "null" becomes the prefix.
        String imageUrl = url+"/"+item.getUrl()+".png";
        GlideUtils.loadImageView(mContext,imageUrl,img);
    }
}
