/*
 * Main screen of the app: it switches a single content container between tab fragments picked from
 * a bottom navigation bar. onCreate sets the layout, initializes the ads SDK and styles the status
 * bar. It then finds the navigation view, which the tab setup needs, shows the first tab, and
 * posts a request whose JSON reply is stored in a shared app-info manager. Touch input goes first
 * to one optional registered listener; touches that no view consumes hide the soft keyboard.
 * Several hardware keys are swallowed.
 */
package com.ml.fengcha;

import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.ml.fengcha.fragment.AndroidToolFragment;
import com.ml.fengcha.fragment.DeviceFragment;
import com.ml.fengcha.fragment.InformationFragment;
import com.ml.fengcha.fragment.LoginFragment;
import com.ml.fengcha.fragment.MeFragment;
import com.ml.fengcha.fragment.ToolFragment;
import com.ml.fengcha.inter.FragmentBackListener;
import com.ml.fengcha.manager.AppInfoManager;
import com.ml.fengcha.manager.FragmentManager;
import com.ml.fengcha.model.AppInfoModel;
import com.ml.fengcha.utils.LogUtils;
import com.ml.fengcha.utils.OkHttpUtils;
import com.ml.fengcha.utils.ParamsUtils;
import com.ml.fengcha.utils.SharedPreferencesUtil;
import com.ml.fengcha.utils.StatusBarUtil;
import com.ml.fengcha.utils.StatusTextColorUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MainActivity extends AppCompatActivity {
    private BottomNavigationView bv_bottomNavigation;

    private DeviceFragment deviceFragment;
    private AndroidToolFragment androidToolFragment;
    private ToolFragment toolFragment;
    private MeFragment meFragment;
    private LoginFragment loginFragment;
    private InformationFragment informationFragment;
    /**
     * Holds a single listener; registering another replaces it.
     */
    private MyTouchListener myTouchListener;
    private FragmentBackListener backListener;
    /**
     * Only stored here, for callers to read and change through the accessors.
     */
    private boolean isInterception = false;

    public interface MyTouchListener {
        void onTouch(MotionEvent ev);
    }

    public BottomNavigationView getBv_bottomNavigation() {
        return bv_bottomNavigation;
    }

    public FragmentBackListener getBackListener() {
        return backListener;
    }

    public void setBackListener(FragmentBackListener backListener) {
        this.backListener = backListener;
    }

    public boolean isInterception() {
        return isInterception;
    }

    public void setInterception(boolean interception) {
        isInterception = interception;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        StatusBarUtil.transparencyBar(this);
        StatusTextColorUtil.setStatusTextColor(true, this);
        // initView must run first, because initBottomNavigation uses the view it finds.
        initView();
        initBottomNavigation();
        initRequestAppInfo();
    }

    private void initView() {
        bv_bottomNavigation = findViewById(R.id.bv_bottomNavigation);
    }

    /**
     * The activity receives only touches that no view consumed. Tapping an empty area therefore
     * hides the keyboard, while taps on input views keep it open.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //获取当前系统输入管理器
        InputMethodManager mInputManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //按下时
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //如果当前的Activity中的焦点不为空
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null)
                //隐藏软键盘
                mInputManager.hideSoftInputFromWindow(MainActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener sees every touch, including ones a child view will consume, before normal
        // dispatch runs.
        if (myTouchListener != null) {
            myTouchListener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void initRequestAppInfo() {
        Map<String, String> params = new HashMap<>();
        // The mobile key is sent only when a stored phone value exists; otherwise the request goes
        // out without it.
        if (SharedPreferencesUtil.getString(MainActivity.this, "phone") != null) {
            params.put("mobile", SharedPreferencesUtil.getString(MainActivity.this, "phone"));
        }
        LogUtils.i("sha-->" + SharedPreferencesUtil.getString(MainActivity.this, "phone"));
        // The body comes from ParamsUtils built from these params. The callbacks run later, after
        // onCreate has returned.
        OkHttpUtils.postJson(MainActivity.this, "https://api.app.example/api/users/getAppInfo", new ParamsUtils(MainActivity.this, params).getPar(), new OkHttpUtils.OnOkHttpCallback() {
            @Override
            public void onFailure(IOException e) {
                LogUtils.i("e-->" + e.getMessage());
            }

            @Override
            public void onFailure(String message) {
                LogUtils.i("onFailure-->" + message);
            }

            @Override
            public void onSuccessful(String json) throws JSONException {
                LogUtils.i("json:" + json);
                // Gson maps the whole reply onto AppInfoModel. The application context is used so
                // that the manager does not hold this activity.
                AppInfoModel appInfoModel = new Gson().fromJson(json, AppInfoModel.class);
                AppInfoManager.getInstance(getApplicationContext()).setAppInfo(appInfoModel);
            }
        });
    }

    /**
     * Each tab's fragment is created on first use and cached in a field, so later selections reuse
     * the same instance and its state.
     */
    public void initBottomNavigation() {
        //初始化后，首次默认选中第一个fragment
        if (deviceFragment == null) {
            deviceFragment = new DeviceFragment();
        }
        // The first tab is shown at once, whichever menu item the view marks as checked.
        FragmentManager.startToFragment(getClass().getSimpleName(), getSupportFragmentManager(), R.id.content, deviceFragment);

        //实现选中菜单事件处理
        bv_bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Inside the listener, getClass() returns the listener's own anonymous class, not
                // MainActivity. The tag passed from these cases therefore differs from the one
                // passed at startup.
                switch (item.getItemId()) {
                    case R.id.menu_ios:
                        if (toolFragment == null) {
                            toolFragment = new ToolFragment();
                        }
                        FragmentManager.startToFragment(getClass().getSimpleName(), getSupportFragmentManager(), R.id.content, toolFragment);
                        break;
                    case R.id.menu_android:
                        if (androidToolFragment == null) {
                            androidToolFragment = new AndroidToolFragment();
                        }
                        FragmentManager.startToFragment(getClass().getSimpleName(), getSupportFragmentManager(), R.id.content, androidToolFragment);
                        break;
                    case R.id.menu_device:
                        if (deviceFragment == null) {
                            deviceFragment = new DeviceFragment();
                        }
                        FragmentManager.startToFragment(getClass().getSimpleName(), getSupportFragmentManager(), R.id.content, deviceFragment);
                        break;
                    case R.id.menu_me:
                        if (meFragment == null) {
                            meFragment = new MeFragment();
                        }
                        FragmentManager.startToFragment(getClass().getSimpleName(), getSupportFragmentManager(), R.id.content, meFragment);
                        break;
                }
                // Returning true for every item, even one no case matches, makes the view show it
                // as selected.
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With no back-stack entries, the activity is finished. super.onBackPressed still runs
        // afterwards in both cases.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count < 1) {
            finish();
        }
        super.onBackPressed();
    }

    /**
     * 屏蔽部分按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes these key-downs, so the activity's default handling never sees
        // them. That includes the back key, which goes through here rather than through
        // onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_CALL
                || keyCode == KeyEvent.KEYCODE_STAR || keyCode == KeyEvent.KEYCODE_SYM || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 注册触摸事件监听
     *
     * @param listener 触摸事件监听
     */
    public void registerMyTouchListener(MyTouchListener listener) {
        this.myTouchListener = listener;
    }


}
