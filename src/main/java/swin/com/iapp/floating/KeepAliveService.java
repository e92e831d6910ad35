/*
 * An empty started service: onCreate only calls the superclass and onBind returns null, so clients
 * cannot bind to it.
 */
package swin.com.iapp.floating;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

@Deprecated
public class KeepAliveService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
