/*
 * Starts the Hyphenate chat SDK once per app process, handles its events, stores chat login
 * credentials and logs in with them. onInit must run first. It records the application context
 * used by the listeners, the login error handler and the process-name lookup, and it refuses to
 * start the SDK outside the main process. It then creates the notifier and registers the
 * connection and message listeners. Incoming messages can raise notifications, command messages
 * update preferences and broadcast payment results, and the collect helpers change a per-message
 * counter on worker threads.
 */
package com.belmetor.c.hx;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belmetor.c.app.WApplication;
import com.belmetor.c.task.LogUploadTask;
import com.belmetor.c.utility.CommonUtils;
import com.belmetor.c.utility.PreferenceUtil;
import com.belmetor.c.utility.StringUtility;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HX_Helper {
    private static final String TAG = "HX_Helper";
    /**
     * Set only after a full initialization in the main process, so a second onInit returns true
     * without registering the listeners twice.
     */
    private boolean sdkInited = false;
    protected HX_Notifier notifier = null;
    /**
     * Created on the first getInstance call and returned by each later one.
     */
    private static HX_Helper me = null;
    protected EMMessageListener messageListener = null;
    /**
     * Static so the static login callback and the listeners can reach it; it stays null until
     * onInit runs.
     */
    protected static Context appContext = null;

    private HX_Helper() {
    }

    public static HX_Helper getInstance() {
        if (me == null) {
            me = new HX_Helper();
        }
        return me;
    }

    /**
     * Returns true at once after a successful init. It returns false, without setting sdkInited,
     * in any process whose name is not "com.belmetor.c", so a later call checks again.
     */
    public synchronized boolean onInit(Context context) {
        if (sdkInited) {
            return true;
        }
        appContext = context;
        int pid = android.os.Process.myPid();
        // A null name means no running process matched this pid or the name is not an installed
        // package name; both count as a non-main process.
        String processAppName = getAppName(pid);
        if (processAppName == null || !processAppName.equalsIgnoreCase("com.belmetor.c")) {
            Log.e(TAG, "enter the service process!");
            return false;
        }

        // 初始化环信SDK,一定要先调用init() 主要用来过滤非主进程的调用
        EMOptions options = new EMOptions();
        // 好友邀请不自动接受
        options.setAcceptInvitationAlways(false);
        // Auto-login is on, read receipts are required and delivery receipts are not.
        options.setAutoLogin(true);
        options.setRequireAck(true);// 需要已读回执
        options.setRequireDeliveryAck(false);// 不需要已送达回执

        // The SDK is initialized before setDebugMode and before the listener registration below,
        // which both go through EMClient.getInstance().
        EMClient.getInstance().init(appContext, options);

        // debugmode = true 那么 sdk就会生成Log
        if (HX_Setting.isDebugMode) {
            EMClient.getInstance().setDebugMode(true);
        } else {
            EMClient.getInstance().setDebugMode(false);
        }

        Log.d(TAG, "initialize EMChat SDK");

        // 新消息提示配置
        initHXOptions();
        // 设置监听
        initEventListener();

        sdkInited = true;
        return true;
    }

    /**
     * 新消息提示配置
     */
    protected void initHXOptions() {
        // Replaces any earlier notifier and gives it the application context and the provider from
        // getNotificationListener.
        notifier = new HX_Notifier();
        notifier.init(appContext);
        notifier.setNotificationInfoProvider(getNotificationListener());
    }

    /**
     * 获取消息通知
     */
    protected HX_Notifier.HXNotificationInfoProvider getNotificationListener() {
        // This class passes null to the notifier here; a subclass can override this hook to supply
        // a provider.
        return null;
    }

    /*
     * 事件监听
     */
    protected void initEventListener() {

        // Connection changes are only logged, with the SDK error code on disconnect.
        EMClient.getInstance().addConnectionListener(new EMConnectionListener() {

            @Override
            public void onDisconnected(int error) {
                Log.e("hx_login", "-----onDisconnected--error=" + error);
            }

            @Override
            public void onConnected() {
                Log.i("hx_login", "-----onConnected");
            }
        });

        messageListener = new EMMessageListener() {
            /**
             * 收到新消息
             */
            @Override
            public void onMessageReceived(List<EMMessage> messages) {

                // A notification is raised for each message only while WApplication.activitySize()
                // is zero or less; otherwise messages pass without one.
                for (EMMessage message : messages) {
                    if (WApplication.activitySize() <= 0) {
                        notifier.onNewMsg(message);
                    }
                }

            }

            /**
             * 收到新的CMD消息
             */
            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    // Missing attributes default to an empty id and to -1, so the preference key
                    // can be just "new" and the stored value -1.
                    String operateOrderId = message.getStringAttribute("operateOrderId", "");
                    int operateType = message.getIntAttribute("operateType", -1);
                    // Example: operateOrderId "A7" with operateType 2 stores 2 under "newA7" and
                    // then broadcasts action_payments_request_succeed carrying operateType 2; a -1
                    // type is stored but not broadcast.
                    PreferenceUtil.setPrefInt(appContext, "new" + operateOrderId, operateType);
                    if (operateType != -1) {
                        // 支付结果通知信用卡支付页
                        appContext.sendBroadcast(new Intent("action_payments_request_succeed").putExtra("operateType", operateType));
                    }

                    String attr = message.getStringAttribute("isShowOrderPoint", "");
                    if (!StringUtility.isNullOrEmpty(attr)) {
                        // The flag is stored per account by putting the current token in front of
                        // the key; an empty attribute leaves the stored value unchanged.
                        PreferenceUtil.setPrefString(appContext, CommonUtils.getToken(appContext) + "isShowOrderPoint", attr);
                    }
                }
            }

            /**
             * 收到已读回执
             */
            @Override
            public void onMessageReadAckReceived(List<EMMessage> messages) {

                for (EMMessage message : messages) {
                    // Marks each message the SDK passes in as read by the recipient.
                    message.setAcked(true);
                }

            }

            /**
             * 收到已送达回执
             */
            @Override
            public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    // Marks each message the SDK passes in as delivered.
                    message.setDelivered(true);
                }
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {

            }
        };

        // 注册一个消息状态的监听
        EMClient.getInstance().chatManager().addMessageListener(messageListener);

    }

    public static String getUserId() {
        return WApplication.getStorage("HX_UserId");
    }

    public static String getPassword() {
        return WApplication.getStorage("HX_Password");
    }

    /**
     * Only the stored string "1" counts as logged in; a missing value gives false because the
     * literal is the receiver of equals.
     */
    public static boolean IsLogin() {
        return "1".equals(WApplication.getStorage("HX_IsLogin"));
    }

    public HX_Notifier getNotifier() {
        return notifier;
    }

    public static void setUserID(String userId) {
        WApplication.setStorage("HX_UserId", userId);
    }

    public static void setPassword(String pwd) {
        WApplication.setStorage("HX_Password", pwd);
    }

    /**
     * check the application process name if process name is not qualified,
     * then we think it is a service process and we will not init SDK
     *
     * @param pID
     * @return
     */
    private String getAppName(int pID) {
        // Returns the name of the running process with this pid. getApplicationInfo throws for a
        // name that is not an installed package, and the catch skips that entry, so such a process
        // yields null.
        String processName = null;
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List processes = am.getRunningAppProcesses();
        Iterator i = processes.iterator();
        PackageManager pm = appContext.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName,
                            PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    //用户登陆
    public static void HXLogin(String userId, String pwd) {
        // An empty userId keeps the stored credentials and logs in with those; otherwise the given
        // pair is stored first, even when pwd is empty.
        if (!StringUtility.isNullOrEmpty(userId)) {
            setUserID(userId);
            setPassword(pwd);
        }
        hx_login();
    }

    private static void hx_login() {
        String userId = getUserId();
        String password = getPassword();
        // Login is tried only with a non-empty stored id and password; otherwise the call does
        // nothing.
        if (!StringUtility.isNullOrEmpty(userId) && !StringUtility.isNullOrEmpty(password)) {
            EMClient.getInstance().login(getUserId(), getPassword(), new EMCallBack() {//回调
                @Override
                public void onSuccess() {
                    // Groups and conversations are loaded after login, so later lookups such as
                    // getConversation in removeCollectStatus can find them.
                    EMClient.getInstance().groupManager().loadAllGroups();
                    EMClient.getInstance().chatManager().loadAllConversations();
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, String message) {
                    // Failures are uploaded as a "HX_LOGIN" log entry with the SDK message; this
                    // uses appContext, so onInit must have run.
                    new LogUploadTask(appContext).execute("HX_LOGIN", message);
                    Log.d("main", "login failed");
                }
            });
        }
    }

    /**
     * On a new thread, raises each message's collectionCount attribute by one, saves it through
     * the chat manager, then sends what 101 to the handler. A null or empty list starts no thread
     * and sends nothing. Example: a count of 2 becomes 3.
     */
    public static void addCollectStatus(ArrayList<EMMessage> list, Handler handler) {
        Runnable running = new Runnable() {
            @Override
            public void run() {
                for (EMMessage message : list) {
                    int count = message.getIntAttribute(HX_Setting.CHAT_COLLECTED_COUNT, 0);
                    message.setAttribute(HX_Setting.CHAT_COLLECTED_COUNT, count + 1);
                    EMClient.getInstance().chatManager().updateMessage(message);
                }
                Message msg = handler.obtainMessage(101);
                handler.sendMessage(msg);
            }
        };
        if (list != null && list.size() > 0) {
            Thread thread = new Thread(running);
            thread.start();
        }
    }

    /**
     * Lowers collectionCount by one for each id found in the group conversation named by the
     * "groupId" preference. Ids not found are skipped, and so is the whole run when the group id
     * or the conversation is missing; no completion message is sent.
     */
    public static void removeCollectStatus(final Context mContext, final ArrayList<String> list) {
        Runnable running = new Runnable() {
            @Override
            public void run() {
                String groupId = PreferenceUtil.getPrefString(mContext, "groupId", "");
                if (!StringUtility.isNullOrEmpty(groupId)) {
                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(groupId, EMConversation.EMConversationType.GroupChat);
                    if (conversation != null) {
                        for (String msgId : list) {
                            EMMessage message = conversation.getMessage(msgId, false);
                            if (message != null) {
                                int count = message.getIntAttribute(HX_Setting.CHAT_COLLECTED_COUNT, 0);
                                message.setAttribute(HX_Setting.CHAT_COLLECTED_COUNT, count - 1);
                                EMClient.getInstance().chatManager().updateMessage(message);
                            }
                        }
                    }
                }
            }
        };
        if (list != null && list.size() > 0) {
            Thread thread = new Thread(running);
            thread.start();
        }

    }
}
