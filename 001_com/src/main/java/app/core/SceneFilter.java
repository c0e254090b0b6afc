/*
 * Tracks whether the screen is in use by listening for screen-on, screen-off and user-present
 * broadcasts. Each instance registers its own receiver on the application context in the
 * constructor, and isScreenOn reports the flag that receiver maintains.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.Logger;

public class SceneFilter {
    private ScreenReceiver receiver;
    /**
     * Starts true, so the flag reads as on before any broadcast arrives.
     */
    private boolean screenOn = true;

    public SceneFilter() {
        receiver = new ScreenReceiver();
        // 获取过滤器对象
        IntentFilter mScreenStateFilter = new IntentFilter();
        // 设置对那个过滤器进行过滤，比如Intent.ACTION_SCREEN_ON这个Action，只要安卓系统屏幕打开一定会有这个动作
        mScreenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        mScreenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        //开锁广播
        mScreenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
        // 注册过滤器已经它的监听对象
        FexApplication.getAppContext().registerReceiver(receiver, mScreenStateFilter);
    }

    /**
     * 屏幕状态观察者
     */
    private class ScreenReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-on only logs. screenOn stays false after a screen-off until the user unlocks,
            // which sets it true and calls resetScene(3) on SceneManager.
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {  //开屏
                Logger.e("sceneScreen", "开屏");
            }
            else  if (Intent.ACTION_SCREEN_OFF.equals(action)) {  //锁屏
                Logger.e("sceneScreen", "锁屏");
                screenOn = false;
            }
            else  if (Intent.ACTION_USER_PRESENT.equals(action)) {  //解锁
                Logger.e("sceneScreen", "解锁");
                screenOn = true;
                SceneManager.getInstance().resetScene(3);
            }
        }
    }

    public boolean isScreenOn() {
        return screenOn;
    }
}
