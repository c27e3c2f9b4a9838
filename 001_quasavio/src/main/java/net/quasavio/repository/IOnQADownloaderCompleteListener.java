/*
 * Receives the cached file path and the view given to QADownloader.start once the file exists
 * locally.
 */
package net.quasavio.repository;

import android.view.View;

public
interface IOnQADownloaderCompleteListener {
	public void OnDownloadComplete(String localFileName, View view);
}
