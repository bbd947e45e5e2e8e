package com.almero.server.aot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.alwaysontop.AlwaysOnTopInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Stand-in for the always-on-top framework's system service: the known always-on-top apps by id
 * and which of them this service started.
 */
public class AlwaysOnTopManagerService {
    public final HashMap<String, AlwaysOnTopInfo> mAlwaysOnTopMap = new HashMap<String, AlwaysOnTopInfo>();
    private final HashSet<String> mRunning = new HashSet<String>();
    private final Context mContext;

    public AlwaysOnTopManagerService(Context context) {
        mContext = context;
    }

    public boolean isAlwaysOnTopRunningID(String id) {
        return mRunning.contains(id);
    }

    /** Starts the app's component as a service; a started one counts as running. */
    public void startAlwaysOnTop(String id, Intent intent) {
        Intent service = intent != null ? new Intent(intent) : new Intent();
        service.setComponent(ComponentName.unflattenFromString(id));
        if (mContext.startService(service) != null) mRunning.add(id);
    }
}
