// Stand-in for XUpdate (com.xuexiang.xupdate): the update settings and the http service that
// fetches the update information.
package com.xuexiang.xupdate;

import android.app.Application;
import android.content.Context;

import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import java.util.HashMap;
import java.util.Map;

public class XUpdate {
    private static final XUpdate INSTANCE = new XUpdate();

    boolean debug;
    boolean wifiOnly;
    boolean isGet = true;
    boolean autoMode;
    boolean silentInstall;
    final Map<String, Object> params = new HashMap<>();
    IUpdateHttpService httpService;
    Application app;

    public static XUpdate get() {
        return INSTANCE;
    }

    public static UpdateManager.Builder newBuild(Context context) {
        return new UpdateManager.Builder(context);
    }

    public XUpdate debug(boolean on) {
        debug = on;
        return this;
    }

    public XUpdate isWifiOnly(boolean on) {
        wifiOnly = on;
        return this;
    }

    /** Fetch the update information by GET, else by POST. */
    public XUpdate isGet(boolean on) {
        isGet = on;
        return this;
    }

    public XUpdate isAutoMode(boolean on) {
        autoMode = on;
        return this;
    }

    /** Sent with every request for update information. */
    public XUpdate param(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public XUpdate supportSilentInstall(boolean on) {
        silentInstall = on;
        return this;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService service) {
        httpService = service;
        return this;
    }

    public void init(Application application) {
        app = application;
    }
}
