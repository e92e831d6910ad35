/*
 * Keeps one lazily created, process-wide instance that carries an initialized flag; getInstance is
 * synchronized, so concurrent first calls still create only one object.
 */
package swin.com.iapp.util;

import android.content.Context;

/**
 * 应用状态
 */
public class AppStatus {

    private static AppStatus instance;

    public static synchronized AppStatus getInstance() {
        if (instance == null) {
            instance = new AppStatus();
        }
        return instance;
    }

    private AppStatus() {
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public void init(Context context) {

    }

    private boolean initialized;
}
