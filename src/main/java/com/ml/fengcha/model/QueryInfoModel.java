/*
 * Holds the product plates answer: data is a list of plates, each with its productInfos list, and
 * each product carries an id, name, url and selling price. Either list is null when nothing filled
 * it, so callers walking plates and products need to check both levels.
 */
package com.ml.fengcha.model;

import java.util.List;

/**
 * The server's product plates: {success, errorCode, errorMsg, data: [{productInfos: [...]}]}.
 */
public class QueryInfoModel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private List<ProductInfosBean> productInfos;

        public List<ProductInfosBean> getProductInfos() {
            return productInfos;
        }

        public static class ProductInfosBean {
            private int id;
            private String name;
            private String url;
            private double sellingPrice;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getUrl() {
                return url;
            }

            public double getSellingPrice() {
                return sellingPrice;
            }
        }
    }
}
