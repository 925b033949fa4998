package compat;

import android.app.AppOpsManager;
import android.content.Context;

public abstract class AppOpsCompat {
    /**
     * The app op that guards permission, or null when it has none.
     */
    public static String opForPermission(String permission) {
        return AppOpsManager.permissionToOp(permission);
    }

    /**
     * The op's mode, noted for packageName; a refusal is answered as a mode, not thrown.
     */
    public static int checkOp(AppOpsManager appOpsManager, String op, String packageName) {
        return appOpsManager.noteProxyOpNoThrow(op, packageName);
    }

    public static <T> T getService(Context context, Class<T> serviceClass) {
        return context.getSystemService(serviceClass);
    }
}
