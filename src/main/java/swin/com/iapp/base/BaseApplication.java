/*
 * Process entry point that keeps static handles to itself and its application context, then sets
 * up OkGo, the toast library and XUpdate in onCreate. Both static getters return null until
 * onCreate has run. AppStatus is initialised only when the first_install_add preference has been
 * stored as false; it defaults to true when it is absent.
 */
package swin.com.iapp.base;

import android.app.Application;
import android.content.Context;

import com.hjq.toast.ToastUtils;
import com.lzy.okgo.OkGo;
import com.xuexiang.xupdate.XUpdate;

import swin.com.iapp.http2.OkGoHttpManager;
import swin.com.iapp.util.AppStatus;
import swin.com.iapp.util.PrefsUtil;

/**
 * Application
 */
public class BaseApplication extends Application {

    public static Context getAppContext() {
        return appContext;
    }

    private static Context appContext;

    public static BaseApplication getInstance() {
        return instance;
    }

    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = this.getApplicationContext();
        initOkGo();
        ToastUtils.init(this);

        initUpdateConfig();

        if(!PrefsUtil.getBoolean(appContext, "first_install_add", true)) {
            AppStatus.getInstance().init(this);
        }
    }

    private void initUpdateConfig() {
        // XUpdate sends its requests through OkGoHttpManager, which is why initOkGo runs earlier
        // in onCreate.
        XUpdate.get().debug(false).isWifiOnly(false).isGet(false).isAutoMode(false).param("appKey", getPackageName()).supportSilentInstall(false).setIUpdateHttpService(new OkGoHttpManager()).init(this);
    }


    private void initOkGo() {
        OkGo.getInstance().init(this);
    }

}
