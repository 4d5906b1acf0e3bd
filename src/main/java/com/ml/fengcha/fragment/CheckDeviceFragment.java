/*
 * Shows a list of hardware checks: each time the view is created it asks the package manager for
 * the rear camera, front camera and flash features and the sensor manager for a proximity sensor,
 * builds one DeviceModel row per check and hands the rows to a DeviceAdapter. On each resume it
 * points the activity's shared title bar at this screen, wires the back arrow to pop the back
 * stack and collapses the bottom navigation to zero height.
 */
package com.ml.fengcha.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ml.fengcha.R;
import com.ml.fengcha.adapter.DeviceAdapter;
import com.ml.fengcha.model.DeviceModel;
import com.ml.fengcha.utils.ToolBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备检测: whether this device has each piece of hardware the checks need.
 */
public class CheckDeviceFragment extends Fragment {

    private ToolBarUtils toolBarUtils;
    private List<DeviceModel> data = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_query_result, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        initData();
        recyclerView.setAdapter(new DeviceAdapter(R.layout.item_device, data));
        return view;
    }

    private void initData() {
        PackageManager packageManager = getContext().getPackageManager();
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        // onCreateView runs again when the fragment comes back from the back stack, and clearing
        // first keeps the four rows from doubling.
        data.clear();
        addRow("后置摄像头", packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA));
        addRow("前置摄像头", packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT));
        addRow("闪光灯", packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH));
        // getDefaultSensor returns null when the device has no proximity sensor, which shows as
        // absent.
        addRow("距离传感器", sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null);
    }

    private void addRow(String title, boolean present) {
        DeviceModel deviceModel = new DeviceModel();
        deviceModel.setTitle(title);
        deviceModel.setName(present ? "正常" : "未检测到");
        data.add(deviceModel);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title bar lookup happens once per fragment instance and is reused on later resumes;
        // the title and back arrow are set again each time.
        if (toolBarUtils == null) {
            toolBarUtils = new ToolBarUtils(getActivity());
        }
        toolBarUtils.getmTitle().setText("设备检测");
        toolBarUtils.getIv_back().setVisibility(View.VISIBLE);
        toolBarUtils.getIv_back().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
        BottomNavigationView bottomNavigation = getActivity().findViewById(R.id.bv_bottomNavigation);
        // The cast needs the bar's parent to be a LinearLayout; height 0 hides the bar while this
        // screen shows.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomNavigation.getLayoutParams();
        layoutParams.height = 0;
        bottomNavigation.setLayoutParams(layoutParams);
    }
}
