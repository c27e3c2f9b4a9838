/*
 * Checks the usage report that User.monitor sends with action in, and how its answer sets the
 * adsupported preference. It also checks the banner that dialogs carry while that preference is
 * on. Each monitor call comes after the static server-contact flag is cleared, which
 * StandInTestCase sets before every test.
 */
package net.quasavio.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import net.quasavio.StandInTestCase;
import net.quasavio.readme.ReadMe;
import net.quasavio.repository.QACommonLogic;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class UserTest extends StandInTestCase {

	private SharedPreferences prefs() {
		return activity.getSharedPreferences("quasavio_private", Context.MODE_PRIVATE);
	}

	@Test
	public void monitorReportsTheUseWithALastingDeviceIdAndStoresShowAds() throws Exception {
		serve("in\t*\t1");
		setServerContact(false);
		new User().monitor(activity);
		// The base class stored false, so the preference turning true shows that the answer 1 was
		// applied.
		waitFor(() -> prefs().getBoolean("adsupported", false));

		Map<String, String> report = service.requests.get(0);
		assertEquals("in", report.get("action"));
		// The id read after the request must equal the one sent, so it does not change between
		// calls.
		assertEquals("the id stays from the first request on", QACommonLogic.getDeviceId(activity), report.get("deviceid"));
		assertEquals(Build.MODEL, report.get("devicemodel"));
		assertEquals(Build.VERSION.RELEASE, report.get("osversion"));
		// These are the running test app's own version and package.
		assertEquals("1.0", report.get("versionname"));
		assertEquals("1", report.get("versioncode"));
		assertEquals("net.quasavio", report.get("packagename"));
		assertEquals(Locale.getDefault().getISO3Language(), report.get("locale"));
	}

	@Test
	public void showAdsIsOffWhenTheServiceSaysSoOrForTheReader() throws Exception {
		prefs().edit().putBoolean("adsupported", true).commit();
		serve("in\t*\t0");
		setServerContact(false);
		new User().monitor(activity);
		waitFor(() -> !prefs().getBoolean("adsupported", true));

		prefs().edit().putBoolean("adsupported", true).commit();
		serve("in\t*\t1");
		setServerContact(false);
		User reader = new User();
		// For the sender app net.quasavio.reader the preference goes off even though the service
		// answers 1.
		reader.overrideSetting("senderApp", "net.quasavio.reader");
		reader.monitor(activity);
		waitFor(() -> !prefs().getBoolean("adsupported", true));
	}

	@Test
	public void dialogsCarryTheDownloadedBannerWhileAdsAreOn() throws Exception {
		// Both records are served so that the one data file answers the in report and the read-me
		// request alike.
		serve("in\t*\t1", "rm\t*\tRead this first.");
		setServerContact(false);
		new ReadMe().show(activity);
		ViewGroup root = shownDialogRoot();

		ImageView banner = (ImageView)root.getChildAt(0);
		waitFor(() -> banner.getDrawable() != null);
		// The downloaded banner is kept as a file in the download path.
		assertTrue(new File(QACommonLogic.getDownloadPath(), "app_banner.png").exists());
		banner.performClick();
		Intent serviceInfo = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://www.portal-service.example/service_info.php", serviceInfo.getDataString());
	}

	@Test
	public void aBannerDownloadThatBreaksOffLeavesNoFileBehind() throws Exception {
		prefs().edit().putBoolean("adsupported", true).commit();
		breakDownloads();
		// Running AsyncTask work inline on the calling thread makes the broken download finish
		// inside getLayoutView, and idling the looper then delivers its result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		LinearLayout root = QACommonLogic.getLayoutView(activity, "qa_readme");
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(new File(QACommonLogic.getDownloadPath(), "app_banner.png").exists());
		assertNull(((ImageView)root.getChildAt(0)).getDrawable());
	}
}
