/*
 * Sets up the app process by handing work to a channel class that is found by reflection, and
 * loads the native library megjb. attachBaseContext calls the channel's channelattachBaseContext
 * first. If that lookup or call throws, is3rd is cleared, and Init and
 * Brasaria_Channels_Info.getChannelsVer then skip the reflected class. The process name the
 * channel returns is overwritten with "main", so Init loads the library only when the current
 * process name equals the package name.
 */
package brasaria.android.channels.Info;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.unicom.shield.UnicomApplicationWrapper;

import java.lang.reflect.Method;

public class Brasaria_Channels_Application extends UnicomApplicationWrapper {
	public static String mMainProcess;
	/**
	 * Starts true and becomes false only when the reflective lookup or call in
	 * channelattachBaseContext throws.
	 */
	public static boolean is3rd = true;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		Log.i("msg", "Brasaria_Channels_Application attachBaseContext start");
		Brasaria_attachBaseContext(this, base);
		Log.i("msg", "Brasaria_Channels_Application attachBaseContext end");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("msg", "Brasaria_Channels_Application start");
		Init(this);
		Log.i("msg", "Brasaria_Channels_Application end");
	}

	public static void Brasaria_attachBaseContext(Application app, Context base) {
		Log.i("msg", "Brasaria_attachBaseContext");
		
		// The call is kept for the channel's own work and for clearing is3rd on failure. Its
		// returned process name is discarded by the next assignment.
		mMainProcess = channelattachBaseContext(app, base);
		// 不论第3方返回什么，始终按主进程处理
		mMainProcess = "main";
		Log.i("msg", "mMainProcess = " + mMainProcess);

	}

	public static void Init(Context con) {
		Log.i("msg", "Init");
		
		// 验证当前进程是否为主进程
		if ("main".equals(mMainProcess)) {
			// 如果配置在主进程
			// 对比当前进程与主进程名字是否一致
			if (con.getPackageName().equals(getCurProcessName(con))) {
				Log.i("msg","load migu so in mainProcess...");
				System.loadLibrary("megjb");
			}
		} else {
			Log.i("msg", "load migu so...");
			System.loadLibrary("megjb");
		}

		// con is cast to Application, so callers must pass the Application itself, as onCreate
		// does.
		if (is3rd) {
			channelApplicationInit((Application) con, con);
		}

	}

	// 根据包名查找第3方的反射包（写第3方包名即可）
	private static String channelattachBaseContext(Application app, Context con) {

		String back = null;
		try {
			Log.i("msg", "channelattachBaseContext");
			Class<?> classZ = Class
					.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");

			Method channel_attachBaseContext = classZ.getDeclaredMethod(
					"channelattachBaseContext", Application.class, Context.class);
			back = (String) channel_attachBaseContext.invoke(null, app, con);
		} catch (Exception e) {
			e.printStackTrace();
			is3rd = false;
			Log.e("msg", "channelattachBaseContext is error, e == " + e);
		}
		return back;
	}

	/**
	 * Unlike channelattachBaseContext, a failure here is only logged and leaves is3rd unchanged.
	 */
	private static void channelApplicationInit(Application app, Context con) {
		try {
			Log.i("msg", "channelApplicationInit");
			Class<?> classZ = Class
					.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
			Method channel_application_init = classZ.getDeclaredMethod(
					"channelApplicationInit", Application.class, Context.class);
			channel_application_init.invoke(null, app, con);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("msg", "channelApplicationInit is error, e == " + e);
		}
	}

	/**
	 * Matches this process's pid against the list of running processes, and returns null when no
	 * entry matches.
	 */
	private static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				Log.i("msg", appProcess.processName);
				return appProcess.processName;
			}
		}
		return null;
	}
}
