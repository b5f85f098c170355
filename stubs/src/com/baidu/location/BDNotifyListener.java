// Stand-in for the Baidu location SDK's BDNotifyListener: the base of "near a point" notifications (never fired here).
package com.baidu.location;

/**
 * 位置提醒监听。
 */
public class BDNotifyListener {
}
