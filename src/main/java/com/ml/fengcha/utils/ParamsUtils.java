/*
 * Turns the parameter map into one JSON object text, each key becoming a field with its string
 * value, e.g. {phone=1} gives {"phone":"1"}.
 */
package com.ml.fengcha.utils;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/**
 * Builds a request's JSON body from its parameters.
 */
public class ParamsUtils {
    private final Map<String, String> params;

    public ParamsUtils(Context context, Map<String, String> params) {
        this.params = params;
    }

    public String getPar() {
        return new JSONObject(params).toString();
    }
}
