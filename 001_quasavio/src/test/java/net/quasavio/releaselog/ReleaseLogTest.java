/*
 * Checks ReleaseLog for a package other than the app's own. The request carries that package's
 * name and installed version code, and only its rl records come back. The row of the installed
 * version gets the focused indicator background.
 */
package net.quasavio.releaselog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import net.quasavio.StandInTestCase;
import net.quasavio.repository.ResourceHelper;

import org.junit.Test;

public class ReleaseLogTest extends StandInTestCase {

	@Test
	public void listsTheVersionsOfAnotherPackageAndMarksTheInstalledOne() throws Exception {
		PackageInfo other = new PackageInfo();
		other.packageName = "net.example.other";
		other.versionName = "2.1";
		other.versionCode = 21;
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		// Installing the package in the shadow package manager lets the library read version code
		// 21 for it.
		shadowOf(activity.getPackageManager()).installPackage(other);
		serve("rl\tnet.example.other\t2.2\t22\tFaster sync.",
				"rl\tnet.example.other\t2.1\t21\tFixed the crash on start.",
				"rl\tnet.quasavio\t1.0\t1\tNot this package.");

		ReleaseLog releaseLog = new ReleaseLog();
		releaseLog.overrideSetting("packageName", "net.example.other");
		releaseLog.show(activity);
		ListView list = view(shownDialogRoot(), "releaseLogListView");

		assertEquals("net.example.other", service.requests.get(0).get("packagename"));
		assertEquals("21", service.requests.get(0).get("versioncode"));
		assertEquals(2, list.getAdapter().getCount());
		View newer = list.getAdapter().getView(0, null, list);
		View installed = list.getAdapter().getView(1, null, list);
		assertEquals(string("title_versionfixes", "2.1"), text(installed, "versionTextView"));
		assertEquals("Fixed the crash on start.", text(installed, "fixesTextView"));
		// Rows are compared by the resource id their background drawable was created from.
		assertEquals(ResourceHelper.getResourseIdByName("drawable", "indicator_focused"),
				shadowOf(installed.getBackground()).getCreatedFromResId());
		assertEquals(ResourceHelper.getResourseIdByName("drawable", "indicator"),
				shadowOf(newer.getBackground()).getCreatedFromResId());
	}
}
