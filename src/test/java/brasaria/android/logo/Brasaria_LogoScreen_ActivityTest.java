/*
 * Checks start-up: the manifest's application class with is3rd off, a load message logged under
 * tag "msg", the logo screen's background colour and image, that the game activity starts at 3000
 * ms and not before 2900 ms, and that the static closeLogoActivity finishes the logo screen.
 */
package brasaria.android.logo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvalia.GameActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import brasaria.android.channels.Info.Brasaria_Channels_Application;

@RunWith(RobolectricTestRunner.class)
public class Brasaria_LogoScreen_ActivityTest {

	@Test
	public void appStartShowsLogoThenStartsTheGame() {
		// the manifest's application, without the third-party channel class
		assertTrue(RuntimeEnvironment.getApplication() instanceof Brasaria_Channels_Application);
		assertFalse(Brasaria_Channels_Application.is3rd);
		boolean loaded = false;
		// Any log line under tag "msg" that starts with the load message is enough.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("msg")) {
			loaded |= item.msg.startsWith("load migu so");
		}
		assertTrue(loaded);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Brasaria_LogoScreen_Activity logo = Robolectric.buildActivity(Brasaria_LogoScreen_Activity.class, launch)
				.setup().get();
		RelativeLayout screen = (RelativeLayout) ((ViewGroup) logo.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(0xFF263238, ((ColorDrawable) screen.getBackground()).getColor());
		assertNotNull(((ImageView) screen.getChildAt(0)).getDrawable());

		// Nothing is started after 2900 ms; the next 100 ms reach 3000 ms and the game activity's
		// intent appears, so the delay lies between 2900 and 3000 ms.
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(logo).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent game = shadowOf(logo).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());

		assertFalse(logo.isFinishing());
		// The static call finishes the shown logo screen without being handed a reference to it.
		Brasaria_LogoScreen_Activity.closeLogoActivity();
		assertTrue(logo.isFinishing());
	}
}
