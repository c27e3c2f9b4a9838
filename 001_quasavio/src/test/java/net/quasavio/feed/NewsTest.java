/*
 * Drives News against generated nf records to check paging, publisher filtering and Back handling.
 * Each request carries page, count and publisher. The server returns count records starting at
 * page × count, filtered by publisher unless it is -1. Row counts therefore show which pages
 * arrived.
 */
package net.quasavio.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.quasavio.StandInTestCase;

import org.junit.Test;

public class NewsTest extends StandInTestCase {

	private void serveNews(int count) throws Exception {
		String[] lines = new String[count];
		for (int i = 0; i < count; i++) {
			// Even i gives channel 4 and publisher 7, odd i gives channel 9 and publisher 12, so
			// twelve records split six and six; only record 0 has its own text.
			lines[i] = "nf\t*\t2026-12-" + (i + 1) + "\t" + (i % 2 == 0 ? "4" : "9")
					+ "\t" + (i == 0 ? "QuasaVio 2.0 is out." : "News " + i) + "\t" + (i % 2 == 0 ? "7" : "12");
		}
		serve(lines);
	}

	private Map<String, String> lastRequest() {
		return service.requests.get(service.requests.size() - 1);
	}

	private List<String> pagesAsked(String publisher) {
		List<String> pages = new ArrayList<String>();
		// Iterating a synchronizedList needs its lock held, since the server thread may add
		// requests meanwhile.
		synchronized (service.requests) {
			for (Map<String, String> request : service.requests) {
				if (publisher.equals(request.get("publisher"))) pages.add(request.get("page"));
			}
		}
		return pages;
	}

	private ListView showInDialog() throws Exception {
		new News().show(activity, null);
		return view(shownDialogRoot(), "newsListView");
	}

	private View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void showsTheFirstPageWithStarredProductNews() throws Exception {
		serveNews(12);
		ListView list = showInDialog();

		assertEquals("0", service.requests.get(0).get("page"));
		assertEquals("10", service.requests.get(0).get("count"));
		assertEquals("-1", service.requests.get(0).get("publisher"));
		// Twelve records with a page size of 10 leave only the first 10 on page 0.
		assertEquals(10, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("2026-12-1", text(first, "newsDateTextView"));
		assertEquals("Channel #4", text(first, "newsTitleTextView"));
		assertEquals("QuasaVio 2.0 is out.", text(first, "newsTextTextView"));
		assertEquals(1f, ((RatingBar)view(first, "starSign")).getRating(), 0f);
		assertEquals(0f, ((RatingBar)view(row(list, 1), "starSign")).getRating(), 0f);
	}

	@Test
	public void showsInlineWithoutCloseButton() throws Exception {
		serveNews(3);
		LinearLayout target = new LinearLayout(activity);
		new News().show(activity, target);
		waitFor(() -> target.getChildCount() > 0 && ((ListView)view(target, "newsListView")).getAdapter() != null);

		assertEquals(3, ((ListView)view(target, "newsListView")).getAdapter().getCount());
		assertEquals(View.GONE, view(target, "closeButton").getVisibility());
	}

	@Test
	public void scrollingNearTheEndAppendsTheNextPage() throws Exception {
		serveNews(12);
		ListView list = showInDialog();
		int visibleRows = list.getChildCount();
		// With fewer than five rows on screen the list's end is not in sight, so no second page
		// may have been asked for yet.
		assertTrue("the first page is laid out, its end not in sight", visibleRows > 0 && visibleRows < 5);
		assertEquals(1, service.requests.size());

		list.setSelection(9);
		waitFor(() -> list.getAdapter().getCount() > 10);

		assertEquals("1", lastRequest().get("page"));
		// Page 1 of size 10 starts at record 10 and holds the last two, so the list grows from 10
		// to 12 rows.
		assertEquals("the rows after the first page, each once", 12, list.getAdapter().getCount());
		assertEquals("News 10", text(row(list, 10), "newsTextTextView"));
	}

	@Test
	public void tapsFilterByPublisherOpenItsPageAndBackClearsTheFilter() throws Exception {
		serveNews(12);
		ListView list = showInDialog();

		view(row(list, 1), "newsTextTextView").performClick();
		// Tapping row 1, a publisher 12 record, reloads the feed with only that publisher's six
		// records, all on page 0.
		waitFor(() -> list.getAdapter().getCount() == 6);
		// A new layout pass makes the list ask for the next page; page 1 of the filtered feed is
		// empty, so the server answers with no result.
		list.requestLayout();
		waitFor(() -> pagesAsked("12").size() == 2);
		assertEquals("the filtered feed from page 0, then its next page", Arrays.asList("0", "1"), pagesAsked("12"));
		assertEquals("Channel #9", text(row(list, 0), "newsTitleTextView"));

		// In the filtered feed an item click opens the publisher's page instead of filtering
		// again.
		list.performItemClick(row(list, 0), 0, 0);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().endsWith("?p=12"));

		assertTrue(list.requestFocus());
		// Back in the filtered feed is consumed and reloads the whole feed from page 0, the second
		// request with publisher -1.
		assertTrue(list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		waitFor(() -> pagesAsked("-1").size() == 2 && list.getAdapter().getCount() > 6);
		assertEquals("the whole feed again from page 0", "0", lastRequest().get("page"));
		assertEquals("Channel #4", text(row(list, 0), "newsTitleTextView"));
		assertFalse("Back in the whole feed is left to the app",
				list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		list.performItemClick(row(list, 0), 0, 0);
		// In the whole feed a click on row 0, a publisher 7 record, filters again and yields its
		// six records in one page.
		waitFor(() -> pagesAsked("7").size() == 1 && list.getAdapter().getCount() == 6);
	}
}
