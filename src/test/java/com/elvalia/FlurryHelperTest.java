/*
 * Runs FlurryHelper through init, start, events with and without JSON parameters, event ends and
 * end under Robolectric. It then compares the exact sequence of calls that FlurryAgent recorded
 * and counts the error logs.
 */
package com.elvalia;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FlurryHelperTest {

	@Test
	public void callsReachFlurryWithJsonValuesAsStrings() {
		// The recorded calls are cleared first, so only this test's calls are compared in the
		// assertion below.
		FlurryAgent.calls.clear();
		FlurryHelper.init(RuntimeEnvironment.getApplication());
		FlurryHelper.flurryStart();
		FlurryHelper.logEvent("pay", true);
		FlurryHelper.logEvent("pay", "{\"level\":3,\"item\":\"gems1\",\"vip\":true}", false);
		FlurryHelper.endEvent("pay");
		FlurryHelper.endEvent("pay", "{\"price\":0.1}");
		// The malformed parameter strings here and on the next line add nothing to the expected
		// list. Each one should instead log one error under tag HSE, which gives the count of 2
		// checked at the end.
		FlurryHelper.logEvent("pay", "{level:", true);
		FlurryHelper.endEvent("pay", "not json");
		FlurryHelper.flurryEnd();
		assertEquals(Arrays.asList("init", "start", "event pay true", "event pay {item=gems1, level=3, vip=true} false",
				"endEvent pay", "endEvent pay {price=0.1}", "end"), FlurryAgent.calls);
		int errors = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HSE")) {
			errors += item.type == Log.ERROR ? 1 : 0;
		}
		assertEquals(2, errors);
	}
}
