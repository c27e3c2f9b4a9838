/*
 * Checks that Faq turns every faq record into a question row with its answer. It does so both
 * inline in a given layout and in its own dialog.
 */
package net.quasavio.faq;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import net.quasavio.StandInTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FaqTest extends StandInTestCase {

	@Test
	public void listsQuestionsAndAnswersInline() throws Exception {
		serve("faq\t*\tHow do I start?\tTap Start.", "faq\t*\tIs it free?\tYes.");
		LinearLayout target = new LinearLayout(activity);
		Faq faq = new Faq();
		// With a render target the list goes into that layout rather than a dialog, so the loading
		// dialog stays the only one shown.
		faq.overrideSetting("renderTarget", target);
		faq.show(activity);
		waitForLoading();

		ListView list = view(target, "faqListView");
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the second faq record served.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Is it free?", text(row, "questionTextView"));
		assertEquals("Yes.", text(row, "answerTextView"));
		assertEquals(View.GONE, view(target, "closeButton").getVisibility());
		assertEquals("only the loading dialog", 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void listsQuestionsInADialog() throws Exception {
		serve("faq\t*\tHow do I start?\tTap Start.");
		new Faq().show(activity);
		ListView list = view(shownDialogRoot(), "faqListView");

		assertEquals("Tap Start.", text(list.getAdapter().getView(0, null, list), "answerTextView"));
	}
}
