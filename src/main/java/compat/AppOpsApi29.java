package compat;

import android.app.AppOpsManager;
import android.content.Context;

/**
 * App-op calls of API 29 and up.
 */
public abstract class AppOpsApi29 {
    public static AppOpsManager getAppOpsManager(Context context) {
        return context.getSystemService(AppOpsManager.class);
    }

    /**
     * The op's mode for uid and packageName; a refusal is answered as a mode, not thrown.
     */
    public static int noteOp(AppOpsManager appOpsManager, String op, int uid, String packageName) {
        return appOpsManager.noteOpNoThrow(op, uid, packageName);
    }

    public static String packageOf(Context context) {
        return context.getOpPackageName();
    }
}
