/*
 * Hosts the app's main screen: a three-pane sliding menu with left, right and centre fragments, a
 * periodic location fix kept in static fields, and forwarding of chat message events to the centre
 * fragment. onCreate lays out the menu first and then starts locating. onStop stops the location
 * client and onResume restarts it, so fixes arrive only while the screen is in the foreground;
 * onResume also registers this activity for new and offline message events. The static needRefresh
 * flag is set by MyInfoActivity and checked on each resume to reload the user's name and avatar in
 * the left menu. onDestroy unregisters the receiver and the chat listener and drops the shared
 * client.
 */
package com.belmetor.c.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import cn.salesuite.saf.inject.Injector;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.belmetor.c.R;
import com.belmetor.c.fragment.CenterFragment;
import com.belmetor.c.fragment.LeftMenuFragment;
import com.belmetor.c.fragment.RightMenuFragment;
import com.belmetor.c.view.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

/**
 * @ClassName: MainIndexActivity
 * @Description: 主框架页面
 */
public class MainIndexActivity extends BaseActivity implements EMEventListener {
  private static final String IMPORT_HISTORY_ACTION = "import_history_action";
  private static final String TAG = "MainIndexActivity";
  /**
   * Both stay 0 until the first location callback arrives, so readers cannot tell "no fix yet"
   * from a real fix at 0,0.
   */
  public static double latitude = 0, longitude = 0;// 纬度/经度
  public static String address = "";// 地址
  /**
   * MyInfoActivity sets this after a profile load or an avatar upload; onResume reads it to reload
   * the left menu's name and avatar.
   */
  public static boolean needRefresh = false;
  public SlidingMenu slidingMenu;
  private LeftMenuFragment leftFragment;
  private RightMenuFragment rightFragment;
  private CenterFragment centerFragment;
  /**
   * Starting at 0 makes the first back press always fall outside the 2000 ms window, so it only
   * shows the toast.
   */
  private long lastBackPressTime = 0;// 上次点击后退按钮的时间
  /**
   * Static, so every lifecycle callback works on one client; onDestroy nulls it, and the null
   * checks in onStop and onResume then skip it.
   */
  private static LocationClient locationClient = null;; // 百度定位客户端
  /**
   * 1000 * 60 * 5 = 300000 ms, so while the client is started a new fix is requested every five
   * minutes.
   */
  private static final int SCAN_INTERVAL_MS = 1000 * 60 * 5; // 5分钟扫描一次定位信息

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 更新友盟在线参数
    MobclickAgent.updateOnlineConfig(this);
    setContentView(R.layout.activity_main_index);
    Injector.injectInto(this);
    initSlidingMenu();
    initLocation();
    registerImportReceiver();
  }

  protected void initLocation() {
    // Each onCreate builds a new client and overwrites the static reference.
    locationClient = new LocationClient(this);
    LocationClientOption option = new LocationClientOption();
    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 高精度模式
    option.setAddrType("all");
    option.setIsNeedAddress(true);
    option.setIgnoreKillProcess(true);
    option.setOpenGps(true); // 打开GPS
    option.setCoorType("gcj02"); // 返回国测局经纬度坐标系 gcj02
    option.setIsNeedLocationDescribe(true);
    option.setPriority(2); // 设置定位优先级
    option.setProdName(getString(R.string.gaoding));
    option.setScanSpan(SCAN_INTERVAL_MS); // 设置发起定位请求的间隔时间
    locationClient.setLocOption(option);
    // 注册定位监听，包括了地址信息
    locationClient.registerLocationListener(new BDLocationListener() {
      @Override
      public void onReceiveLocation(BDLocation location) {
        // 记录定位得到的经纬度和地址
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // When the fix has no address, the previous address string is kept rather than cleared.
        if (location.getAddress() != null) {
          address = location.getAddrStr();
        }
      }
    });
    // 开始定位
    locationClient.start();
  }

  private void initSlidingMenu() {
    slidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
    // The frame views are inflated with no parent and handed to the menu before the transaction is
    // committed, so the left_frame, right_frame and center_frame containers exist when the
    // fragments attach.
    slidingMenu.setLeftView(getLayoutInflater().inflate(R.layout.left_frame, null));
    slidingMenu.setRightView(getLayoutInflater().inflate(R.layout.right_frame, null));
    slidingMenu.setCenterView(getLayoutInflater().inflate(R.layout.center_frame, null));
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    leftFragment = new LeftMenuFragment();
    transaction.replace(R.id.left_frame, leftFragment);
    // Only the left fragment is handed to the menu itself; the right and centre fragments are only
    // placed in their frames.
    slidingMenu.setLeftFragment(leftFragment);
    rightFragment = new RightMenuFragment();
    transaction.replace(R.id.right_frame, rightFragment);
    centerFragment = new CenterFragment();
    transaction.replace(R.id.center_frame, centerFragment);
    transaction.commit();
  }

  @Override
  protected void onPause() {
    MobclickAgent.onPause(this);
    super.onPause();
  }

  @Override
  protected void onStop() {
    // 在activity stop的时候停止定位
    if (locationClient != null && locationClient.isStarted()) locationClient.stop();
    super.onStop();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Reloads the left menu's user data when another screen has flagged a change.
    if (needRefresh) UserReflesh();
    MobclickAgent.onResume(this);
    // 回到页面时重新开始onStop中停止的定位
    if (locationClient != null && !locationClient.isStarted()) locationClient.start();
    // Only new-message and offline-message events are delivered to onEvent, which passes them to
    // the centre fragment.
    EMChatManager.getInstance().registerEventListener(
        this,
        new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage });
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with registerImportReceiver in onCreate, so the receiver is unregistered once per
    // activity.
    unregisterReceiver(importReceiver);
    // 取消监听message消息
    EMChatManager.getInstance().unregisterEventListener(this);
    if (locationClient != null && locationClient.isStarted()) {
      locationClient.stop();
    }
    locationClient = null;
  }

  /**
   * @Title: UserReflesh
   * @Description: 刷新用户头像和名字
   * @return void 返回类型
   */
  public void UserReflesh() {
    leftFragment.UserReflesh();
  }

  /**
   * 
   * @Title: showRight
   * @Description: 显示右边侧滑的菜单
   * @return void 返回类型
   */
  public void showRight() {
    slidingMenu.showRightView();
  }

  /**
   * @Title: showLeft
   * @Description:显示左边侧滑的菜单，显示左边图层，屏蔽中间部分事件
   * @return void 返回类型
   */
  public void showLeft() {
    slidingMenu.showLeftView();
    // Clickability follows the state after the toggle: with the left menu open, the centre's menu
    // clicks are disabled, and with it closed they are enabled again.
    if (slidingMenu.isLeftVisible())
      centerFragment.setMenuClickable(false);
    else
      centerFragment.setMenuClickable(true);
  }

  /**
   * 
   * @Title: onBackPressed
   * @Description: 重写短时间按两次后退才能退出，关闭侧边栏的回退事件
   * @return void 返回类型
   */
  @Override
  public void onBackPressed() {
    // An open left menu takes the back press through showLeft instead of counting it toward exit.
    if (slidingMenu.isLeftVisible()) {
      showLeft();
    }
    else {
      // Example: a press at t=10000 shows the toast and stores 10000; a press at 11500 (1500 ms
      // later, not over 2000) exits; a press at 12500 instead (2500 ms) shows the toast again and
      // restarts the window.
      if (System.currentTimeMillis() - lastBackPressTime > 2000) {
        showToast(getString(R.string.repress_exit));
        lastBackPressTime = System.currentTimeMillis();
      }
      else {
        // Reports process end to the analytics agent before the task moves to the back and the
        // activity finishes.
        MobclickAgent.onKillProcess(this);
        moveTaskToBack(false);
        finish();
      }
    }
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      // The menu key toggles the left menu, and the event still goes to super for default
      // handling.
      showLeft();
    }
    return super.onKeyDown(keyCode, event);
  }
  
  /**
   * Listens for IMPORT_HISTORY_ACTION broadcasts for as long as the activity exists.
   */
  private void registerImportReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(IMPORT_HISTORY_ACTION);
    registerReceiver(importReceiver, intentFilter);
  }

  BroadcastReceiver importReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context mContext, Intent intent) {
    }
  };

  @Override
  public void onEvent(EMNotifierEvent event) {
    centerFragment.onEvent(event);
  }
}
