/*
 * Reports whether the running app, or the process calling into it, holds the given permission, as
 * one boolean check.
 */
package brasaria.android.opservice;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 运行时权限检查（6.0 起由用户授予，之前安装时即已授予）
 */
public class Brasaria_OpService_Permission {
	public static boolean checkPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
