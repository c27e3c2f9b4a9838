/*
 * Callback that receives a boolean update check result and answers with a boolean of its own.
 */
package net.quasavio.repository;

public interface IOnUpdateCheckResultListener {
	boolean OnUpdateCheckResult(boolean response);
}
