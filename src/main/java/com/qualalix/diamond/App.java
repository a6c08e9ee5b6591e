/*
 * Application subclass that holds process-wide session state: a static instance returned by
 * getContext, the login token and profile fields, and a network flag. On start it records itself,
 * samples connectivity, initializes VolleyHelper and then restores the stored token. setToken
 * copies that token into VolleyHelper.TOKEN so later requests can read it.
 */
package com.qualalix.diamond;

import android.app.Application;

import com.qualalix.diamond.constant.Params;
import com.qualalix.diamond.utils.CommonUtils;
import com.qualalix.diamond.utils.LogUtil;
import com.qualalix.diamond.utils.NetWorkUtil;
import com.qualalix.libraryvolley.VolleyHelper;

/**
 * APP 全局定义
 */
public class App extends Application {

    //应用名称
    public static final String TAG = "Diamond";

    //当前运行模式
    public static final LogUtil.LaunchMode LAUNCH_MODE = LogUtil.LaunchMode.DEBUG;
    
    /**
     * Assigned in onCreate, so getContext returns null before the application has been created.
     */
    private static App instance;

    //当前登录用户 包含token等标识信息
    public String token;
    public String username;
    public String user_avatar;

    public boolean isNetworkAvailable;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        isNetworkAvailable = NetWorkUtil.isAvailable(this);

        VolleyHelper.init(instance);

        //恢复上次登录
        checkOauth();
    }

    /**
     * Set the token through this method rather than the field, so that VolleyHelper.TOKEN stays
     * equal to it.
     */
    public void setToken(String token) {
        this.token = token;
        //同步到网络请求
        VolleyHelper.TOKEN = token;
    }

    public void checkOauth() {
        String token = CommonUtils.getStringFromLocal(Params.TOKEN);
        setToken(token);
    }

    public static synchronized App getContext() {
        return instance;
    }

}
