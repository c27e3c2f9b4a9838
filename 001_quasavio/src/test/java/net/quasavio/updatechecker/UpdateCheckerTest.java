/*
 * Checks UpdateChecker's loading dialog, its offer of a newer version, the download and install
 * intent, a broken download, the market route and the cases with no dialog. check passes a
 * listener that records whether an update was found and returns whether the dialog may show. The
 * server answers the newest uc record only when its code beats the request's versioncode.
 */
package net.quasavio.updatechecker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quasavio.StandInTestCase;
import net.quasavio.repository.QACommonLogic;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdateCheckerTest extends StandInTestCase {
	/**
	 * Fetched through the proxy, so the server serves stubs/updates/app-update.apk from its file
	 * root.
	 */
	private static final String UPDATE_URL = "http://www.portal-service.example/updates/app-update.apk";

	private final List<Boolean> heard = new ArrayList<Boolean>();

	private void check(boolean showDialog) {
		new UpdateChecker().checkForUpdates(activity, found -> {
			heard.add(found);
			return showDialog;
		});
	}

	@Test
	public void offersTheNewerVersionAndInstallsItsDownload() throws Exception {
		serve("uc\t*\t1.1\t2\t0\t" + UPDATE_URL + "\tFaster start-up.");
		check(true);
		AlertDialog loading = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals(string("title_updatechecker"), shadowOf(loading).getTitle().toString());
		assertEquals(string("message_checkforupdates"), shadowOf(loading).getMessage().toString());

		ViewGroup root = shownDialogRoot();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList(true), heard);
		assertEquals(string("title_versionfixes", "1.1"), text(root, "fixesInVersionTextView"));
		assertEquals("Faster start-up.", text(root, "releaseNotesTextView"));

		view(root, "getUpdateNowButton").performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		// The download goes to the cache file name derived from its URL, and the install intent
		// points at that file.
		File downloaded = new File(QACommonLogic.getLocalCacheFileName(UPDATE_URL));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(downloaded), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(Paths.get("../stubs/updates/app-update.apk")), Files.readAllBytes(downloaded.toPath()));
		assertEquals(string("caption_downloadstatus", "100%"), text(root, "progressTextView"));
		assertEquals(View.GONE, view(root, "progressLayout").getVisibility());

		view(root, "closeButton").performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aDownloadThatBreaksOffIsReportedAndNotInstalled() throws Exception {
		serve("uc\t*\t1.1\t2\t0\t" + UPDATE_URL + "\tFaster start-up.");
		check(true);
		ViewGroup root = shownDialogRoot();
		// Called after the dialog is up, so only the download meets the breaking host, not the
		// update check.
		breakDownloads();
		view(root, "getUpdateNowButton").performClick();
		waitFor(() -> string("message_updatefailed").equals(ShadowToast.getTextOfLatestToast()));

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(new File(QACommonLogic.getLocalCacheFileName(UPDATE_URL)).exists());
		assertEquals(View.GONE, view(root, "progressLayout").getVisibility());
	}

	@Test
	public void sendsAnAppOnTheMarketToItsMarketPage() throws Exception {
		// On-market 1 with no download URL sends the button to the market page of the app's own
		// package.
		serve("uc\t*\t1.1\t2\t1\t-\tFaster start-up.");
		check(true);
		view(shownDialogRoot(), "getUpdateNowButton").performClick();

		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=net.quasavio", market.getDataString());
	}

	@Test
	public void showsNoDialogWithoutUpdateOrWhenTheListenerDeclines() throws Exception {
		// Version code 1 does not beat the request's versioncode 1, so the server answers with the
		// installed version, code 0 and no URL, and the listener hears false.
		serve("uc\t*\t1.0\t1\t0\t-\tThe installed version.");
		check(true);
		waitForLoading();
		serve("uc\t*\t1.1\t2\t0\t" + UPDATE_URL + "\tFaster start-up.");
		// Here an update is found, but the listener returns false, so again only the loading
		// dialog shows.
		check(false);
		waitForLoading();

		assertEquals(Arrays.asList(false, true), heard);
		// Each check shows its own loading dialog, so two checks without an offer leave exactly
		// two.
		assertEquals("only the loading dialogs", 2, ShadowDialog.getShownDialogs().size());
	}
}
