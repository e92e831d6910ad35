// Stand-in for XUpdate (com.xuexiang.xupdate): the update settings, set by the short names the
// callers use, and the http service that fetches the update information.
package com.xuexiang.xupdate;

import android.app.Application;

import com.xuexiang.xupdate.c.e;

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
    e httpService;
    Application app;

    public static XUpdate get() {
        return INSTANCE;
    }

    /** debug */
    public XUpdate e(boolean on) {
        debug = on;
        return this;
    }

    /** isWifiOnly */
    public XUpdate b(boolean on) {
        wifiOnly = on;
        return this;
    }

    /** isGet: fetch the update information by GET, else by POST */
    public XUpdate a(boolean on) {
        isGet = on;
        return this;
    }

    /** isAutoMode */
    public XUpdate c(boolean on) {
        autoMode = on;
        return this;
    }

    /** param: sent with every request for update information */
    public XUpdate a(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /** supportSilentInstall */
    public XUpdate d(boolean on) {
        silentInstall = on;
        return this;
    }

    /** setIUpdateHttpService */
    public XUpdate a(e service) {
        httpService = service;
        return this;
    }

    /** init */
    public void a(Application application) {
        app = application;
    }
}
