/*
 * Process-wide state lives here: the running Application as a static singleton, the current user,
 * and the list of open activities. onCreate stores the instance first, initialises the image
 * loader with its default configuration, and then calls CXUser.doLogin. It also registers
 * lifecycle callbacks that add each created activity and remove each destroyed one, and exit()
 * finishes the activities still on that list. hasLogin and getToken read the static user, and
 * login status depends only on a non-empty token.
 */
package com.pelritec.ypk.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelritec.ypk.entity.cxobject.CXUser;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {

    /**
     * Stays null until onCreate runs, so getInstance() is only usable after the Application is
     * created.
     */
    private static App sInstance;
    private static CXUser mCurrentUser;

    // 打开着的 Activity, exit() 时全部关闭
    private final List<Activity> mActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the rest of onCreate so that code called further down can already reach
        // getInstance().
        sInstance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // 恢复上次登录的用户
        CXUser.doLogin();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static App getInstance() {
        return sInstance;
    }

    /**
     * 关闭所有 Activity, 退出程序
     */
    public void exit() {
        // The loop iterates a copy, so it stays valid if an activity is removed from mActivities
        // while the loop runs.
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
    }

    public static CXUser getCurrentUser() {
        return mCurrentUser;
    }

    public static void setmCurrentUser(CXUser user) {
        mCurrentUser = user;
    }

    /**
     * 退出登录后当前用户是一个空的 CXUser, 所以要看 token
     */
    public static boolean hasLogin() {
        // For example, a null user gives false, a user with token "" gives false, and a user with
        // token "abc" gives true.
        return mCurrentUser != null && mCurrentUser.getToken() != null && mCurrentUser.getToken().length() > 0;
    }

    public static String getToken() {
        // Returns "" rather than null when not logged in, so callers can append the result to a
        // request without a null check.
        return hasLogin() ? mCurrentUser.getToken() : "";
    }
}
