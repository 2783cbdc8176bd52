/*
 * Shows a full-screen splash logo and then launches the game activity whose class name comes from
 * the app's manifest meta-data. onCreate reads that class name, a background colour and an
 * orientation-specific logo drawable. It then either hands over at once or posts the handover 3000
 * ms later. enterGameActivity starts the game and finishes the splash 15000 ms afterwards, unless
 * closeLogoActivity has already done so through the shared static reference.
 */
package brasaria.android.logo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import brasaria.android.pay.Brasaria_GetResId;

/**
 * Splash screen shown before the game activity named by the "brasaria_class_name" meta-data; it
 * hands over after a 3000 ms delay, or at once when no logo drawable is available.
 */
public class Brasaria_LogoScreen_Activity extends Activity {

	/**
	 * Game activity class resolved from meta-data; when it stays null, enterGameActivity exits the
	 * process instead of starting anything.
	 */
	private Class<?> gameIntent = null;
	private RelativeLayout relativeLayout = null;
	private Drawable mDrawable = null;
	/**
	 * Static so closeLogoActivity and the delayed finish can reach this instance; cleared after
	 * finishing, so whichever runs first is the only one that calls finish.
	 */
	private static Activity mLogoActivity = null;
	/**
	 * Bundle.getInt yields 0 when the key is absent, so a missing colour gives a transparent
	 * background.
	 */
	private int mColor = -1;
	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A launcher MAIN intent delivered to a non-root instance means the app's task already
		// exists; finishing here brings that task back instead of showing a second splash.
		if (!this.isTaskRoot()) {
			Intent intent = getIntent();
			String intentAction = intent.getAction();
			if (intentAction != null
					&& intentAction.equals(Intent.ACTION_MAIN)) {
				Log.i("msg", "!this.isTaskRoot(), finish it");
				finish();
				return;
			}
		}
		mLogoActivity = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must precede setContentView, which is only called later in the logo branch.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		try {
			ApplicationInfo Info = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// A null metaData throws here and is caught, leaving mDrawable null, so the handover
			// happens immediately.
			String gameClass = Info.metaData.getString("brasaria_class_name");
			mColor = Info.metaData.getInt("brasaria_logo_color");
			if (gameClass != null)
				gameIntent = Class.forName(gameClass);
			if (IsLANDSCAPE())
				mDrawable = Brasaria_GetResId.GetDrawable(this,
						"brasaria_logo_landscape");
			else
				mDrawable = Brasaria_GetResId.GetDrawable(this,
						"brasaria_logo_protrait");

		} catch (Exception e) {
			e.printStackTrace();
			mDrawable = null;
		}
		// Without a logo there is nothing to show, so the delay is skipped.
		if (mDrawable == null) {
			enterGameActivity();
		} else {
			relativeLayout = new RelativeLayout(Brasaria_LogoScreen_Activity.this);
			ImageView logoimg = new ImageView(this);
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			relativeLayout.setLayoutParams(params);
			logoimg.setImageDrawable(mDrawable);
			logoimg.setScaleType(ImageView.ScaleType.FIT_XY);
			params = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			logoimg.setLayoutParams(params);
			relativeLayout.addView(logoimg);
			relativeLayout.setBackgroundColor(mColor);
			setContentView(relativeLayout);
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					enterGameActivity();
				}
			};
			handler.postDelayed(runnable, 3000); // 3000是延时时长

		}
	}

	/**
	 * Starts the game first and only finishes the splash later, so the splash remains underneath
	 * during the game's startup.
	 */
	private void enterGameActivity() {
		if (gameIntent != null) {
			Intent intent = new Intent(Brasaria_LogoScreen_Activity.this,
					gameIntent);
			startActivity(intent);
			Handler mHandler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (mLogoActivity != null) {
						mLogoActivity.finish();
						mLogoActivity = null;
					}
				}
			};
			// Fallback finish after 15000 ms; skipped when closeLogoActivity has already cleared
			// mLogoActivity.
			mHandler.postDelayed(runnable, 15000); // 延时时长
		} else 
			System.exit(0);
	}

	/**
	 * 是否是横屏
	 */
	private boolean IsLANDSCAPE() {
		Configuration cf = this.getResources().getConfiguration();
		int ori = cf.orientation;
		// Any orientation other than portrait, including undefined, is treated as landscape.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			return true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return false;
			// 竖屏
		} else
			return true;
	}

	public static void closeLogoActivity(){
		if(mLogoActivity != null){
			mLogoActivity.finish();
			mLogoActivity = null;
		}
	}
}
