/*
 * Fetches a file relative to a fixed base address into the external cache directory and hands its
 * local path to a listener. start serves an existing cached file synchronously; otherwise
 * DownloadFileAsync copies the stream in the background and calls the listener on completion. The
 * instance fields carry one download's state between start and the task, so each download needs
 * its own instance.
 */
package net.quasavio.repository;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class QADownloader {
	private static final String BASE_URL = "http://www.portal-service.example/";

	
	private String remoteUrl;
	private String cacheFileName;
	private IOnQADownloaderCompleteListener onCompleteListener;
	private View tagView;
	
	private class DownloadFileAsync extends AsyncTask<Void,Integer,Void> {

		@Override
		protected Void doInBackground(Void... nothing) {
			int count;
			try {
				
				QACommonLogic.checkAndCreateCacheDirectory();
				fixNoMediaScanning(); 
				
				URL url = new URL(remoteUrl);
				URLConnection conection = url.openConnection();
				conection.connect();
				int lenghtOfFile = conection.getContentLength();
				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(QACommonLogic.getLocalCacheFileName(remoteUrl));
				
				byte data[] = new byte[1024];
				 
				long total = 0;
				 
				while ((count = input.read(data)) != -1) {
					total += count;
				    // Percent of the reported length, e.g. 2048 of 5120 bytes gives 40.
				    publishProgress((int)(total*100/lenghtOfFile));
				    output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
				} catch (Exception e) 
				{
					Log.e("CACHE DOWNLOAD ERROR", e.getMessage());
					// A partial file is removed so that a later start doesn't treat it as cached.
					new File(cacheFileName).delete();
				}
				return null;
		}
		
		
		public void onPreExecute() {
		}

		
		public void onPostExecute(Void nothing)
		{
			File f = new File(cacheFileName);
			// The listener is called only when the file exists, so a failed download gives no
			// callback.
			if (f.exists() && onCompleteListener!=null)
			{
				onCompleteListener.OnDownloadComplete(cacheFileName,tagView);
			}
		}

		public
		void onProgressUpdate(Integer... progress)
		{
		}
		
	}
	

	private void fixNoMediaScanning() {
		String fileName = QACommonLogic.getDownloadPath() + "/" + ".nomedia";
		
		Log.e("QACache","Create " + fileName);
		
		File f = new File(fileName);
		if (!f.exists()) 
		{
			try {
				if (!f.createNewFile()){
					Log.e("QACache","Failed to create .nomedia file!");
				}
			} catch (IOException e) {
				Log.e("QACache",".nomedia could not be creted");
			}
		}
	}
	
	public	void start(String _remoteFile, IOnQADownloaderCompleteListener _onCompleteListener, View _tagView)
	{
		fixNoMediaScanning();

		
		remoteUrl			= BASE_URL + _remoteFile;
		onCompleteListener	= _onCompleteListener;
		cacheFileName		= QACommonLogic.getLocalCacheFileName(remoteUrl);
		tagView				= _tagView;
		
		File f = new File(this.cacheFileName);
		// A cached file with no listener is neither reported nor downloaded again.
		if (f.exists() && onCompleteListener!=null)
		{
			onCompleteListener.OnDownloadComplete(cacheFileName,tagView);
		} else {
			if (!f.exists())
			{
				new DownloadFileAsync().execute();
			}
		}
	}
}
