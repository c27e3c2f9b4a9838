/*
 * Checked exception thrown by initCheck when an object is used before initialize; its message is
 * fixed.
 */
package net.quasavio.repository;

public class NotInitializedException extends Exception {
	private static final long serialVersionUID = 1L;

	public String getMessage()
	{
		return "QuasaVio API not initialized.";
	}

}
