/*
 * Callback for a finished request; it may throw NotInitializedException when the receiver was
 * never initialized.
 */
package net.quasavio.repository;

public interface IOnQueryCompleteListener {
	void onQueryComplete(RequestParameters query) throws NotInitializedException;
}
