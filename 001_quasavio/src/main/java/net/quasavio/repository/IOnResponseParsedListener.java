/*
 * Receives parsed records together with the request they answer, so implementations can switch on
 * its action.
 */
package net.quasavio.repository;

import java.util.ArrayList;

public interface IOnResponseParsedListener {
	void onResponseParsed(ArrayList<ResponseRecord> records, RequestParameters query);
}
