package com.ml.fengcha.model;

/**
 * One row of device facts: its label and its value.
 */
public class DeviceModel {
    private String title;
    private String name;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
