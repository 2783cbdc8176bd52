/*
 * Checks the two tip dialogs on a bare activity: what each shows, which keys leave it open, and
 * which listener method a button press calls. The listener appends to clicks, so a wrong, missing
 * or repeated callback shows up in the string.
 */
package brasaria.android.pay.gw.chargtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brasaria.android.view.Brasaria_Tip;
import brasaria.android.R;

@RunWith(RobolectricTestRunner.class)
public class Brasaria_QueryResultTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Fresh for each test, since JUnit makes a new instance for every test method.
	 */
	private final StringBuilder clicks = new StringBuilder();
	private final Brasaria_QueryResult.OnTipClickListener listener = new Brasaria_QueryResult.OnTipClickListener() {
		public void onClickConfirm() {
			clicks.append("confirm");
		}

		public void onClickCancel() {
			clicks.append("cancel");
		}
	};

	private String text(Brasaria_QueryResult dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void queryResultShowsItsTextsIgnoresKeysAndConfirms() {
		// Built with the labels Paid and Later and the tip text "tip"; the body shows the dialog's
		// own query-result string rather than that text, and the cancel button stays hidden.
		Brasaria_QueryResult dialog = new Brasaria_QueryResult(activity, true, "Paid", "Later", "tip", listener);
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.brasaria_icon, shadowOf(dialog.findViewById(R.id.brasaria_tip_title_img).getBackground()).getCreatedFromResId());
		assertEquals("Paid", text(dialog, R.id.brasaria_tip_queryresult_btn));
		assertEquals("Later", text(dialog, R.id.brasaria_tip_cancel_btn));
		assertEquals(View.GONE, dialog.findViewById(R.id.brasaria_tip_cancel_btn).getVisibility());
		assertEquals(activity.getString(R.string.brasaria_tip_queryresult_text), text(dialog, R.id.brasaria_tip_text));
		// Down and up of back, search and menu must all leave the dialog open.
		for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_SEARCH, KeyEvent.KEYCODE_MENU}) {
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertTrue(dialog.isShowing());
		// Confirm calls onClickConfirm once and dismisses.
		dialog.findViewById(R.id.brasaria_tip_queryresult_btn).performClick();
		assertEquals("confirm", clicks.toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void tipShowsItsTipAndTheLayoutsLabelsAndCancels() {
		// Null labels fall back to the confirm and cancel strings, while the given tip text is
		// shown as it is.
		Brasaria_Tip dialog = new Brasaria_Tip(activity, false, null, null, "Allow the camera", listener);
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Allow the camera", text(dialog, R.id.brasaria_tip_text));
		assertEquals(activity.getString(R.string.brasaria_tip_confirm), text(dialog, R.id.brasaria_tip_queryresult_btn));
		assertEquals(activity.getString(R.string.brasaria_tip_cancel), text(dialog, R.id.brasaria_tip_cancel_btn));
		// Cancel calls onClickCancel and dismisses.
		dialog.findViewById(R.id.brasaria_tip_cancel_btn).performClick();
		assertEquals("cancel", clicks.toString());
		assertFalse(dialog.isShowing());
	}
}
