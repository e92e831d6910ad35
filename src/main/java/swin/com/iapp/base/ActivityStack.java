/*
 * Keeps a process-wide registry of open activities, holding each one only through a weak reference
 * so the registry alone does not keep it alive. Activities add themselves through recordActivity
 * under their toString() key. finishAll later finishes every one that is still reachable and not
 * already finishing, then empties the registry. Entries are added only by recordActivity and
 * removed only by finishAll.
 */
package swin.com.iapp.base;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 维护的当前所有打开的Activity的栈
 */
public class ActivityStack {

    private static final String TAG = "ActivityStack";

    /**
     * volatile pairs with the double-checked locking in getInstance, so another thread never sees
     * a partly built instance.
     */
    private static volatile ActivityStack instance;
    /**
     * Keyed by Activity.toString(), so a second record of the same instance finds the existing
     * entry.
     */
    private Map<String, ActivityRef> activityRefs;

    private ActivityStack() {
        activityRefs = new HashMap<>();
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * 移除Activity并结束之
     */
    public void finishAll() {
        Collection<ActivityRef> colActivityRefs = activityRefs.values();
        if (colActivityRefs.isEmpty()) {
            return;
        }
        // A referent that has already been collected makes get() return null, and that entry is
        // skipped.
        for (ActivityRef activityRef : colActivityRefs) {
            Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityRefs.clear();
    }

    /**
     * 存储所有Activity的弱引用
     * @param activity
     */
    public void recordActivity(@NonNull Activity activity){
        final String key = activity.toString();
        // Recording an already known key keeps the first reference and only logs the size again.
        if (!activityRefs.containsKey(key)) {
            activityRefs.put(key, new ActivityRef(activity));
            Log.d(TAG, "record activity key = " + key);
        }
        logStackSize();
    }

    /*
     * 打印当前activity大小
     **/
    private void logStackSize() {
        Log.d(TAG, "size = " + activityRefs.size() + " " + activityRefs.toString());
    }

    private class ActivityRef extends WeakReference<Activity> {

        public ActivityRef(Activity referent) {
            super(referent);
        }

        @Override
        public String toString() {
            Activity activity = get();
            if (activity != null) {
                return activity.toString();
            }
            // Once the activity is collected this falls back to WeakReference's own toString, so
            // logging the map still works.
            return super.toString();
        }
    }
}
