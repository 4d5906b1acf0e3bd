package com.ml.fengcha;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The app asks its backend at start: the stand-in answers, so nothing leaves this machine. */
    @Rule
    public final AppTestSupport backend = new AppTestSupport();

    @Test
    public void startsOnTheDeviceTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("设备信息", ((TextView) activity.findViewById(R.id.mTitle)).getText().toString());
        BottomNavigationView navigation = activity.findViewById(R.id.bv_bottomNavigation);
        assertEquals(4, navigation.getMenu().size());
        assertEquals(R.id.menu_device, navigation.getSelectedItemId());
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("设备名称", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals(Build.MODEL, ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("系统版本", ((TextView) rows.getChildAt(2).findViewById(R.id.title)).getText().toString());

        for (int tab : new int[]{R.id.menu_ios, R.id.menu_android, R.id.menu_me, R.id.menu_device, R.id.menu_device}) {
            AppTestSupport.openTab(activity, tab);
        }
        assertEquals("设备信息", ((TextView) activity.findViewById(R.id.mTitle)).getText().toString());
    }
}
