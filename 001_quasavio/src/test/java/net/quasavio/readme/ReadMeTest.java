/*
 * Checks ReadMe both in its dialog and inline. The loading dialog, with its title and message,
 * shows first, and the rm record's text follows. With ads off, no banner image leads the layout.
 */
package net.quasavio.readme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.quasavio.StandInTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ReadMeTest extends StandInTestCase {

	@Test
	public void showsTheReadMeInADialogAfterTheLoadingDialog() throws Exception {
		serve("rm\t*\tRead this first.");
		new ReadMe().show(activity);

		AlertDialog loading = (AlertDialog)ShadowDialog.getLatestDialog();
		// The loading dialog is up as soon as show returns, before any response, so it is read
		// before waiting.
		assertEquals(string("title_loading"), shadowOf(loading).getTitle().toString());
		assertEquals(string("message_pleasewait"), shadowOf(loading).getMessage().toString());

		ViewGroup root = shownDialogRoot();
		assertEquals(string("title_readme"), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		assertEquals("Read this first.", text(root, "readMeTextView"));
		// While ads are on, the layout's first child is the banner ImageView, as UserTest shows.
		assertFalse("no banner while ads are off", root.getChildAt(0) instanceof ImageView);
		assertFalse(loading.isShowing());
	}

	@Test
	public void showsTheReadMeInlineWithoutCloseButton() throws Exception {
		serve("rm\t*\tRead this first.");
		LinearLayout target = new LinearLayout(activity);
		ReadMe readMe = new ReadMe();
		readMe.overrideSetting("renderTarget", target);
		readMe.show(activity);
		waitForLoading();

		assertEquals("Read this first.", text(target, "readMeTextView"));
		assertEquals(View.GONE, view(target, "closeButton").getVisibility());
		// With a render target the text goes into that layout, so the loading dialog is the only
		// dialog shown.
		assertTrue("only the loading dialog", ShadowDialog.getShownDialogs().size() == 1);
	}
}
