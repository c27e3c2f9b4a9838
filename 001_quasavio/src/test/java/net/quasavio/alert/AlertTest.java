/*
 * Checks Alert against two sa records, the second holding "-". The dialog must show the first
 * record's text, and the request must carry action sa.
 */
package net.quasavio.alert;

import static org.junit.Assert.assertEquals;

import net.quasavio.StandInTestCase;

import org.junit.Test;

public class AlertTest extends StandInTestCase {

	@Test
	public void showsTheAlertTextAndSkipsTheNoAlertMark() throws Exception {
		serve("sa\t*\tMaintenance tonight.", "sa\t*\t-");
		new Alert().check(activity);

		assertEquals("Maintenance tonight.", text(shownDialogRoot(), "alertTextView"));
		assertEquals("sa", service.requests.get(0).get("action"));
	}
}
