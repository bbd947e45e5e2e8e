package android.view.alwaysontop;

import android.content.ComponentName;
import android.content.pm.PackageManager;

/**
 * Stand-in for the always-on-top framework's record of one always-on-top app: its id (the
 * flattened component, as in AlwaysOnTopMenuWindow.AlwaysOnTopIdList), whether a disable-list
 * resource hides it, and its label.
 */
public class AlwaysOnTopInfo {
    private final String mId;
    private final int mIsDisableListResourceId;

    public AlwaysOnTopInfo(String id, int isDisableListResourceId) {
        mId = id;
        mIsDisableListResourceId = isDisableListResourceId;
    }

    public String getId() {
        return mId;
    }

    public int getIsDisableListResourceId() {
        return mIsDisableListResourceId;
    }

    /** The service's label from the package manager, or the id when it is not installed. */
    public CharSequence loadLabel(PackageManager pm) {
        try {
            return pm.getServiceInfo(ComponentName.unflattenFromString(mId), 0).loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            return mId;
        }
    }
}
