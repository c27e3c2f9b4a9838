/*
 * Callback that executeRequest invokes, with the requesting object, when no network is available.
 */
package net.quasavio.repository;

public interface IOnConnectionMissingListener {
	void onConnectionMissing(BaseQuasaVioObject sender);
}
