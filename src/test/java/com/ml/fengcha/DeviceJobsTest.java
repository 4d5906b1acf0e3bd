/*
 * Exercises the device tab of MainActivity under Robolectric. Shadows supply battery, permissions,
 * sensors, audio, power and package features. The AppTestSupport rule answers the requests
 * MainActivity makes at start. Tests read app state through views and reflection: the wave view's
 * progress field, the PopWindow attached to the decor view, and the latest dialog, toast and
 * started activity.
 */
package com.ml.fengcha;

import static com.ml.fengcha.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ml.fengcha.fragment.InformationFragment;
import com.ml.fengcha.manager.FragmentManager;
import com.ml.fengcha.view.PopWindow;
import com.ml.fengcha.view.WaterWaveView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device tab: battery, camera permission, proximity check, device check and the information
 * screen. Robolectric's shadows stand in for the hardware.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /** The app asks its backend at start: the stand-in answers, so nothing leaves this machine. */
    @Rule
    public final AppTestSupport backend = new AppTestSupport();
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * setup drives the activity to resumed, and idling then runs posted work so the views reflect
     * current state.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the wave view's private progress field by reflection.
     */
    private static int waveProgress(Activity activity) {
        WaterWaveView wave = activity.findViewById(R.id.waterWaveView);
        return ReflectionHelpers.getField(wave, "progress");
    }

    /**
     * The popup is looked for among the decor view's direct children; null means it is not open.
     */
    private PopWindow popup() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof PopWindow) {
                return (PopWindow) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void waveShowsTheBatteryChargeOnEachResume() {
        BatteryManager battery = app.getSystemService(BatteryManager.class);
        // Capacity 42 is read at start. 77 after pause and resume shows it is read again on each
        // resume.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42);
        start();
        assertEquals(42, waveProgress(activity));
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 77);
        controller.pause().resume();
        assertEquals(77, waveProgress(activity));
    }

    /** Answers the last permission request with a denial, as the system would. */
    private void denyLastRequest() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Calling onRequestPermissionsResult directly skips the framework step that resets this
        // flag. Left set, Activity would refuse the next permission request.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void withoutTheCameraPermissionTheBoxesAskForItAndAPermanentDenialOffersTheSettings() {
        start();
        activity.findViewById(R.id.box1).performClick();
        // Without the permission a box click asks for CAMERA and opens no popup.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(popup());

        // With rationale true the denial is not permanent, so no dialog appears.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        denyLastRequest();
        assertNull(ShadowDialog.getLatestDialog());

        // Rationale false after a denial is treated as permanent, and a dialog offers the settings
        // screen. Both rounds of the loop take this path.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        for (String expected : new String[]{"权限申请失败!", "权限申请成功!"}) {
            activity.findViewById(R.id.box2).performClick();
            denyLastRequest();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
            // Skips any other started activities until the app-details settings intent.
            while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
                settings = shadowOf(activity).getNextStartedActivityForResult().intent;
            }
            // Only the second round grants the permission. The result handler then sees it and
            // toasts success, while the first round stays denied and toasts failure.
            if (expected.equals("权限申请成功!")) {
                shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            }
            // Both rounds return RESULT_CANCELED, yet the toasts differ. So the toast follows the
            // real permission state, not the result code.
            shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
        }
    }

    private void sendProximity(SensorManager sensors, Sensor sensor, float distance) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{distance}).build());
    }

    /**
     * Grants the camera and registers the sensor before start; box1 then opens the proximity
     * popup.
     */
    private ShadowSensorManager startProximityCheck(SensorManager sensors, Sensor proximity) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(sensors).addSensor(proximity);
        start();
        activity.findViewById(R.id.box1).performClick();
        return shadowOf(sensors);
    }

    @Test
    public void proximityCheckSwitchesToTheEarpieceWhileNearAndReportsTheSensorWorks() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        AudioManager audio = app.getSystemService(AudioManager.class);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        ShadowSensorManager shadowSensors = startProximityCheck(sensors, proximity);
        PopWindow popup = popup();
        assertTrue(popup.isShown());
        // The check registers exactly one sensor listener.
        assertEquals(1, shadowSensors.getListeners().size());

        // The sequence is far (5), near (0), then far again. A far reading before any near one
        // gives no toast. Near turns the speaker off, sets communication mode and holds a wake
        // lock. Far afterwards restores the speaker and normal mode, releases the lock, and toasts
        // that the sensor works.
        sendProximity(sensors, proximity, 5f);
        assertNull(ShadowToast.getTextOfLatestToast());
        sendProximity(sensors, proximity, 0f);
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        sendProximity(sensors, proximity, 5f);
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("传感器工作正常!", ShadowToast.getTextOfLatestToast());

        // Near again, so the lock is held when the popup is closed.
        sendProximity(sensors, proximity, 0f);
        Button close = null;
        ViewGroup content = (ViewGroup) popup.getChildAt(0);
        // Takes the last Button among the children of the popup's first child as the close button.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof Button) {
                close = (Button) content.getChildAt(i);
            }
        }
        // A tap on the popup itself does not close it.
        popup.performClick();
        assertTrue(popup.isShown());
        // Close removes the popup, unregisters the listener and releases the wake lock.
        close.performClick();
        assertNull(popup());
        assertTrue(shadowSensors.getListeners().isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void stoppingTheFragmentEndsTheProximityCheck() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        ShadowSensorManager shadowSensors = startProximityCheck(sensors, proximity);
        sendProximity(sensors, proximity, 0f);
        // Stopping the activity while the sensor reads near removes the listener and releases the
        // lock held since that reading.
        controller.pause().stop();
        assertTrue(shadowSensors.getListeners().isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void deviceCheckListsThisDevicesHardwareAndGoesBack() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A rear camera is present and a front camera absent.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
        start();
        activity.findViewById(R.id.box2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("设备检测", text(activity, R.id.mTitle));
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        // Four rows. Row 0 is the rear camera, reported normal, and rows 1 and 3 report not
        // detected.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("后置摄像头", text(rows.getChildAt(0), R.id.title));
        assertEquals("正常", text(rows.getChildAt(0), R.id.name));
        assertEquals("未检测到", text(rows.getChildAt(1), R.id.name));
        assertEquals("未检测到", text(rows.getChildAt(3), R.id.name));

        // Back returns to the device-info tab.
        activity.findViewById(R.id.iv_back).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("设备信息", text(activity, R.id.mTitle));
    }

    @Test
    public void informationScreenOpensWithTheBottomBarShown() {
        start();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.findViewById(R.id.bv_bottomNavigation).getLayoutParams();
        // Zeroes the bottom bar's height so the test can see the information screen restore it to
        // WRAP_CONTENT.
        params.height = 0;
        Fragment information = new InformationFragment();
        // Opens the fragment into R.id.content under the tag "information".
        FragmentManager.startToFragment("information", activity.getSupportFragmentManager(), R.id.content, information);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.findViewById(R.id.content), information.getView().getParent());
        // The information screen hides the back arrow.
        assertEquals(android.view.View.INVISIBLE, activity.findViewById(R.id.iv_back).getVisibility());
        assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, activity.findViewById(R.id.bv_bottomNavigation).getLayoutParams().height);
    }
}
