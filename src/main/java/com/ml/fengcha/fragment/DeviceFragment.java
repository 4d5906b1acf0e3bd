/*
 * Device screen. It lists three fixed device facts, shows the battery level in a wave view, and
 * offers two camera-permission-gated actions. On each resume the list rows are rebuilt from two
 * parallel static arrays, and the toolbar and bottom bar are reset. The box1 action registers a
 * proximity-sensor listener and shows a popup. While the sensor reads 0 the listener switches
 * audio to call mode and holds a proximity wake lock that turns the screen off. A later non-zero
 * reading restores normal audio and reports that the sensor works. Closing the popup or stopping
 * the fragment unregisters the listener and drops the wake lock and managers. The box2 action
 * opens CheckDeviceFragment.
 */
package com.ml.fengcha.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.XPopupCallback;
import com.ml.fengcha.R;
import com.ml.fengcha.adapter.DeviceAdapter;
import com.ml.fengcha.manager.FragmentManager;
import com.ml.fengcha.model.DeviceModel;
import com.ml.fengcha.utils.DeviceInfoUtils;
import com.ml.fengcha.utils.LogUtils;
import com.ml.fengcha.utils.ToastUtils;
import com.ml.fengcha.utils.ToolBarUtils;
import com.ml.fengcha.view.PopWindow;
import com.ml.fengcha.view.WaterWaveView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 设备信息
 */

public class DeviceFragment extends Fragment implements EasyPermissions.PermissionCallbacks ,SensorEventListener {

    /**
     * Request code passed to EasyPermissions for the camera request. Results come back through
     * onRequestPermissionsResult.
     */
    private static final int RC_CAMERA = 0;

    private ToolBarUtils toolBarUtils;
    private WaterWaveView mWaterWave;
    private RecyclerView recyclerView;
    private DeviceAdapter deviceAdapter;
    private List<DeviceModel> data;
    private static final String [] deviceName ={"设备名称","设备型号","系统版本"};
    /**
     * Evaluated once, when the class is initialised, so the values stay fixed for the process.
     * Index i must match deviceName[i], because both arrays are read with the same index.
     */
    private static final String [] deviceValue ={DeviceInfoUtils.getDeviceName(),DeviceInfoUtils.getDeviceBrand(),DeviceInfoUtils.getSystemVersion()};

    private LinearLayout box1,box2;

    private AudioManager audioManager;
    private SensorEventListener sensorEventListener;
    private SensorManager sensorManager;
    private Sensor mSensor;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    private Context mcontext;

    public Context getMcontext() {
        return mcontext;
    }

    public void setMcontext(Context mcontext) {

        this.mcontext = mcontext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Unlike the Android tool screen, the view is inflated again on every call.
        // initRecyclerView then reuses the existing list and adapter if they were already created.
        View mainView = inflater.inflate(R.layout.fragment_device,null);

        initView(mainView);
        initRecyclerView();

        return mainView;

    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i("onResume");

        // The list is cleared and refilled on every resume, so the rows never duplicate. There are
        // always exactly deviceName.length of them.
        data.clear();

        for(int i=0;i<deviceName.length;i++){
            DeviceModel deviceModel = new DeviceModel();
            deviceModel.setTitle(deviceName[i]);
            deviceModel.setName(deviceValue[i]);
            data.add(deviceModel);
        }

        if(toolBarUtils==null){
            toolBarUtils = new ToolBarUtils(getActivity());
        }

        toolBarUtils.getmTitle().setText("设备信息");


        toolBarUtils.getIv_back().setVisibility(View.INVISIBLE);

        //显示底部导航栏
        BottomNavigationView rb_bottomNavigation = getActivity().findViewById(R.id.bv_bottomNavigation);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rb_bottomNavigation.getLayoutParams();
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        rb_bottomNavigation.setLayoutParams(layoutParams);

        // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage, 0 to 100. For
        // example, 72 draws the wave at 72.
        BatteryManager mBatteryManager  = (BatteryManager)getContext().getSystemService(Context.BATTERY_SERVICE);
        int mBatteryLevel  = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

        mWaterWave.setProgress(mBatteryLevel);

    }

    private void initRecyclerView(){
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if(data==null){
            data = new ArrayList<>();
        }
        // The adapter is created once and bound to the same list object. Later resumes only change
        // that list's contents.
        if(deviceAdapter==null){
            deviceAdapter = new DeviceAdapter(R.layout.item_device,data);
        }
        recyclerView.setAdapter(deviceAdapter);

    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.i("stop");

        // A non-null sensorManager means a proximity check is running; initRequestSend sets it
        // together with mWakeLock. Setting it to null here, or in the popup's onDismiss, makes
        // whichever of the two runs second do nothing.
        if(sensorManager!=null){
            sensorManager.unregisterListener(sensorEventListener);
            // The wake lock is released only if held, because releasing an unheld wake lock
            // throws.
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
            mPowerManager = null;

            sensorManager=null;
        }
    }

    private void initView(View view){
        mWaterWave = view.findViewById(R.id.waterWaveView);
        recyclerView = view.findViewById(R.id.recyclerView);

        box1 = view.findViewById(R.id.box1);
        box2 = view.findViewById(R.id.box2);

        // selectedFunction records which box started the permission flow: 0 runs the proximity check,
        // 1 opens CheckDeviceFragment.
        box1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedFunction =0;
                requiresCameraPermission();
            }
        });

        box2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedFunction =1;
                requiresCameraPermission();
            }
        });

    }

    /**
     * Runs the action chosen by selectedFunction at once when camera permission is already
     * granted. Otherwise it only asks for the permission, and the action does not run in this
     * call.
     */
    private void requiresCameraPermission() {

        String[] perms = {Manifest.permission.CAMERA};

        if(EasyPermissions.hasPermissions(getContext(), perms)){
            if(selectedFunction==0){
                initRequestSend();
            }else{
                CheckDeviceFragment checkDeviceFragment =  new CheckDeviceFragment();
                FragmentManager.startToFragment(getClass().getSimpleName(),getFragmentManager(), R.id.content, checkDeviceFragment);
            }
        } else {
            EasyPermissions.requestPermissions(this, "需要访问相机继续下一步!", RC_CAMERA, perms);
        }
    }

    /**
     * Set when the sensor reports 0. It gates the success toast, so the toast needs a near reading
     * followed by a non-near one.
     */
    private boolean isFirstCheck = false;
    int progress=50;

    private int selectedFunction = 0;

    /**
     * Starts one proximity check. isFirstCheck is reset so that a near reading from an earlier
     * check cannot trigger the success toast.
     */
    private void initRequestSend(){

        isFirstCheck=false;

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mPowerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // A proximity screen-off wake lock turns the screen off while the sensor reports something
        // near, for as long as it is held.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, getClass().getName());
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        sensorEventListener = new SensorEventListener(){
            @Override
            public void onSensorChanged(SensorEvent event) {

                // A reading of 0 is the nearest distance. Audio is switched to call mode with the
                // speaker off, and the wake lock is taken once.
                if(event.values[0]==0.0){
                    isFirstCheck=true;
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    if (!mWakeLock.isHeld()) {
                        mWakeLock.acquire();
                    }
                }else{
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(true);
                    if (mWakeLock.isHeld()) {
                        mWakeLock.release();
                    }
                    // Non-zero means the object moved away. The toast appears only after a near
                    // reading has been seen during this check.
                    if(isFirstCheck){
                        ToastUtils.showShort(getContext(),"传感器工作正常!");
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };


        // The listener is registered before the popup opens, so readings start arriving at once.
        // It stays registered until onDismiss or onStop removes it.
        sensorManager.registerListener(sensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);

        PopWindow popWindow = new PopWindow(getContext());
        // Touches outside do not close the popup. Its dismissal is what ends the sensor check
        // through onDismiss.
        new XPopup.Builder(getContext())
                .dismissOnTouchOutside(false)
                .setPopupCallback(new XPopupCallback() {
                    @Override
                    public void onCreated() {
                    }

                    @Override
                    public void beforeShow() {
                    }

                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onDismiss() {
                        LogUtils.i("dismiss");
                        // This is the same teardown as in onStop, guarded by the same null check,
                        // so it runs at most once per check.
                        if(sensorManager!=null){
                            sensorManager.unregisterListener(sensorEventListener);
                            if (mWakeLock.isHeld()) {
                                mWakeLock.release();
                            }
                            mWakeLock = null;
                            mPowerManager = null;

                            sensorManager=null;
                        }
                    }

                    @Override
                    public boolean onBackPressed() {
                        return false;
                    }
                })
                .asCustom(popWindow)
                .show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // When the user chose not to be asked again, the request can no longer show a prompt, so
        // the system settings dialog is offered instead.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String[] perms = {Manifest.permission.CAMERA};

        // This runs after returning from the settings dialog. It checks the permission again and
        // toasts whether it is now granted.
        if(requestCode==AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE){

            if(EasyPermissions.hasPermissions(getContext(), perms)){
                Toast.makeText(getContext(),"权限申请成功!",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getContext(),"权限申请失败!",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(event.values[0]==0.0){
            isFirstCheck=true;
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
        }else{
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            if(isFirstCheck){
                ToastUtils.showShort(getContext(),"传感器工作正常!");
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
