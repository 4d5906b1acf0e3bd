/*
 * Parses the splash ad JSON response into public fields: code and msg from the top level, and the
 * ad payload from res.adm. SplashRequestCallback creates an instance, calls parse and hands the
 * result to onResult, where a code of 2000 leads to image loading.
 */
package com.dm.sdk.model;

import com.dm.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：开屏数据
 */
public class SplashAdVO {
    public String actionUrl;
    public String failSafeUrl;
    public List<String> impTrackers;
    public List<String> clkTrackers;
    public List<String> images;
    public Integer duration;
    public Integer splashType;
    public Long expire;
    public Integer code;
    public String msg;
    public String pkg;


    public String getActionUrl() {
        return actionUrl;
    }
    public String getFailSafeUrl() {
        return failSafeUrl;
    }
    public List<String> getImpTrackers() {
        return impTrackers;
    }

    public List<String> getClkTrackers() {
        return clkTrackers;
    }

    public List<String> getImages() {
        return images;
    }

    public Integer getDuration() {
        return duration;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * A missing key or a wrong type stops parsing at that point and is only logged. Fields after
     * the failing key stay null, so callers get a partly filled object rather than an exception.
     */
    public void parse(JSONObject jsonObject) {
        try {
            code = jsonObject.getInt("code");
            msg = jsonObject.getString("msg");
            JSONObject admObject = jsonObject.getJSONObject("res").getJSONObject("adm");
            actionUrl = admObject.getString("action_url");
            failSafeUrl = admObject.getString("fail_safe_url");
            // On Android's org.json a JSON null value reads back as the text "null". In that case
            // the list is not parsed and the field stays null.
            if(!"null".equals(admObject.getString("imp_trackers"))){
                impTrackers = parseStringList(admObject.getJSONArray("imp_trackers"));
            }
            if(!"null".equals(admObject.getString("clk_trackers"))){
                clkTrackers = parseStringList(admObject.getJSONArray("clk_trackers"));
            }
            if(!"null".equals(admObject.getString("images"))) {
                images = parseStringList(admObject.getJSONArray("images"));
            }
            // The countdown reads duration as milliseconds and divides it by 1000, so 5000 becomes
            // a 5 second countdown.
            duration = admObject.getInt("duration");
            splashType = admObject.getInt("splash_type");
            expire = admObject.getLong("expire");
            pkg = admObject.getString("pkg");
        } catch (Exception e) {
            Logger.log(String.format("SDK parse data failed, error msg is %s",e.getMessage()));
        }
    }

    /**
     * Copies each array element as a string, in order. An empty array gives an empty list, which
     * loadImage treats the same as a missing one.
     */
    public final List<String> parseStringList(JSONArray array) throws JSONException {
        List<String> data = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            data.add(array.getString(i));
        }
        return data;

    }

    @Override
    public String toString() {
        return "SplashAdVO{" +
                "actionUrl='" + actionUrl + '\'' +
                ", failSafeUrl='" + failSafeUrl + '\'' +
                ", impTrackers=" + impTrackers +
                ", clkTrackers=" + clkTrackers +
                ", images=" + images +
                ", duration=" + duration +
                ", splashType=" + splashType +
                ", expire=" + expire +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                ", pkg='" + pkg + '\'' +
                '}';
    }
}
