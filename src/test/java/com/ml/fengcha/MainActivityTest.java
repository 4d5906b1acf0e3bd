/*
 * Starts MainActivity through the AppTestSupport rule and checks its first screen: the device-info
 * title, a four-item bottom bar with the device tab selected, and three device rows, the first
 * giving Build.MODEL. It then opens every tab and checks that the device title comes back.
 */
package com.ml.fengcha;

import static com.ml.fengcha.AppTestSupport.openTab;
import static com.ml.fengcha.AppTestSupport.text;
import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The app asks its backend at start: the stand-in answers, so nothing leaves this machine. */
    @Rule
    public final AppTestSupport backend = new AppTestSupport();

    @Test
    public void startsOnTheDeviceTab() {
        MainActivity activity = backend.start();

        assertEquals("设备信息", text(activity, R.id.mTitle));
        BottomNavigationView navigation = activity.findViewById(R.id.bv_bottomNavigation);
        assertEquals(4, navigation.getMenu().size());
        assertEquals(R.id.menu_device, navigation.getSelectedItemId());
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("设备名称", text(rows.getChildAt(0), R.id.title));
        assertEquals(Build.MODEL, text(rows.getChildAt(0), R.id.name));
        assertEquals("系统版本", text(rows.getChildAt(2), R.id.title));

        // The device tab is chosen twice in a row, so choosing the tab already selected must also
        // leave its title showing. The loop ends on the tab the test began on.
        for (int tab : new int[]{R.id.menu_ios, R.id.menu_android, R.id.menu_me, R.id.menu_device, R.id.menu_device}) {
            openTab(activity, tab);
        }
        assertEquals("设备信息", text(activity, R.id.mTitle));
    }
}
