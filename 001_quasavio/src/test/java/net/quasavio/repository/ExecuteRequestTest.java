/*
 * Checks two ways a request comes to nothing. Without an active network, the connection-missing
 * listener hears of it and nothing is sent or shown. A reply code other than success shows nothing
 * beyond the loading dialog, which still closes.
 */
package net.quasavio.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import net.quasavio.StandInTestCase;
import net.quasavio.readme.ReadMe;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ExecuteRequestTest extends StandInTestCase {

	@Test
	public void withoutNetworkNothingIsSentAndTheAppIsTold() throws Exception {
		serve("rm\t*\tRead this first.");
		shadowOf((ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		List<BaseQuasaVioObject> told = new ArrayList<BaseQuasaVioObject>();
		ReadMe readMe = new ReadMe();
		readMe.setOnConnectionMissingListener(told::add);
		readMe.show(activity);

		// The listener must have been called within show, since this runs without any waiting.
		assertEquals(1, told.size());
		assertTrue(told.get(0) == readMe);
		assertEquals(0, service.requests.size());
		assertEquals(0, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void anotherResponseCodeShowsNothingAndClosesTheLoadingDialog() throws Exception {
		// Only a faq record is served, so the rm request gets the no-result code and AsyncApiQuery
		// stops before the parsed-response listener.
		serve("faq\t*\tNo read me here.\t-");
		new ReadMe().show(activity);
		waitForLoading();

		assertEquals("rm", service.requests.get(0).get("action"));
		assertEquals("only the loading dialog", 1, ShadowDialog.getShownDialogs().size());
	}
}
