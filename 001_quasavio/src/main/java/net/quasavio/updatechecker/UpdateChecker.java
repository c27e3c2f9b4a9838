/*
 * Asks the service whether a newer build exists and offers it in a dialog that either opens the
 * market page or downloads the package file and starts the installer. checkForUpdates stores the
 * listener and texts, then sends the check-for-updates request. onQueryComplete builds the dialog
 * and wires its buttons. onResponseParsed fills the shared version, market flag, URL and notes
 * fields, then decides whether to show the dialog; it looks up views in that dialog, so the dialog
 * must exist first. DownloadFileAsync downloads into the local cache and reports progress into the
 * dialog.
 */
package net.quasavio.updatechecker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import net.quasavio.repository.BaseQuasaVioObject;
import net.quasavio.repository.IOnUpdateCheckResultListener;
import net.quasavio.repository.NotInitializedException;
import net.quasavio.repository.QACommonLogic;
import net.quasavio.repository.RequestActions;
import net.quasavio.repository.RequestParameters;
import net.quasavio.repository.ResourceHelper;
import net.quasavio.repository.ResponseRecord;

/**
 * The main client-side class to automatically (user-controlled) check and update the application
 * from a download url or the market
 * 
 *
 */
public class UpdateChecker extends BaseQuasaVioObject {
	
	/**
	 * download status text format, loaded from the caption_downloadstatus string resource
	 */
	private String downloadingStatusText;
	
	/**
	 * Tracks whether or not this application is on the Android Market
	 */
	private Boolean isOnMarket;
	/**
	 * Download URL, normally received from repository using the parse method
	 */
	private String downloadUrl;
	/**
	 * New version name, normally received from repository using the parse method
	 */
	private String newVersionName;
	/**
	 * New version code, normally received from repository using the parse method
	 */
	private String newVersionCode;
	/**
	 * Release notes, normally received from repository using the parse method
	 */
	private String releaseNotes;
	/**
	 * {@link Dialog} object used to show the query results to the user
	 */
	private Dialog updateCheckDialog;
	
	/**
	 * Linear Layout holding the current downloader progress 
	 */
	private LinearLayout progressLayout;
	
	/**
	 * A text view holding the current progress amount
	 */
	private TextView progressText;
	
	/**
	 * Optional; when set, its return value decides whether the default dialog is shown after a
	 * check.
	 */
	private IOnUpdateCheckResultListener updateCheckResultListener;
	
	
	/**
	 * The method is used to download a latest release build of your application 
	 * from the download url received from the repository into the local cache
	 * and to prompt for its installation when done
	 */

	public void updateFromUrl(){
		// A file left from an earlier download is removed first, because onPostExecute treats an
		// existing file as a successful download.
		File f = new File(QACommonLogic.getLocalCacheFileName(this.downloadUrl));
		boolean goAhead = true;
		if(f.exists()){
			// If the old file cannot be removed, the download is skipped, the user sees the
			// update-failed message and the dialog closes.
			if(!f.delete()) {
				Toast tst = Toast.makeText(this.senderActivity, this.senderActivity.getResources().getString(ResourceHelper.getResourseIdByName("string", "message_updatefailed")),Toast.LENGTH_LONG);
				tst.show();
				goAhead = false;
				this.updateCheckDialog.dismiss();
			}
		}
		if (goAhead) {
			new DownloadFileAsync().execute();
		}
		
	}

	/**
	 * This class is used to perform a downloading of the update in an async form
	 * with intent on calling the installer when done
	 */
	private class DownloadFileAsync extends AsyncTask<Void, Integer, Void> {

		/**
		 * Method to work in the background
		 */
    	@Override
    	protected Void doInBackground(Void... nothing) {
    		int count;

    		try {
    			
    			// The cache directory is ensured before the output stream opens the target file
    			// inside it.
    			QACommonLogic.checkAndCreateCacheDirectory();

    			URL url = new URL(downloadUrl);
    			URLConnection conexion = url.openConnection();
    			conexion.connect();

    			// The content length is -1 when the server does not report it; then no progress is
    			// published and the text stays at 0%.
    			int lenghtOfFile = conexion.getContentLength();
    			InputStream input = new BufferedInputStream(url.openStream());
    			OutputStream output = new FileOutputStream(QACommonLogic.getLocalCacheFileName(downloadUrl));

    			byte data[] = new byte[1024];

    			long total = 0;

    			while ((count = input.read(data)) != -1) {
    				total += count;
    				// Because total is a long, total*100 cannot overflow int; with a 2048-byte
    				// file, the first 1024-byte read reports 50.
    				if (lenghtOfFile > 0) publishProgress((int)(total*100/lenghtOfFile));
    				output.write(data, 0, count);
    			}

    			output.flush();
    			output.close();
    			input.close();
    		} catch(Exception e) {
    			Log.e("DOWNLOAD ERROR", e.getMessage());
    			// Any failure removes the partial file, so onPostExecute finds no file and reports
    			// the failure instead of offering a broken package.
    			new File(QACommonLogic.getLocalCacheFileName(downloadUrl)).delete();
    		}
    		return null;

    	}

    	/**
    	 * on preExecute to toggle the progress bar on
    	 */
    	public void onPreExecute() {

    		// Runs on the UI thread before the download and shows the progress views that were
    		// hidden when the dialog was built.
    		progressLayout.setVisibility(View.VISIBLE);

    		progressText.setText(String.format(downloadingStatusText, "0%"));

    	}

    	/**
    	 * once the execution is complete, close the progress bar a prompt for install,
    	 * or tell that the update failed when the download left no file
    	 */
    	public void onPostExecute(Void nothing) {
    		progressLayout.setVisibility(View.GONE);
    		File updateFile = new File(QACommonLogic.getLocalCacheFileName(downloadUrl));
    		// A missing file means the download failed or the file was removed, so only the
    		// failure message is shown.
    		if (!updateFile.exists()) {
    			Toast.makeText(senderActivity, senderActivity.getResources().getString(ResourceHelper.getResourseIdByName("string", "message_updatefailed")), Toast.LENGTH_LONG).show();
    			return;
    		}
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		// The package-archive MIME type makes Android offer the package installer for the
    		// downloaded file.
    		intent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
    		senderActivity.startActivity(intent); 
    	}

    	/**
    	 * update the progress bar text
    	 */
    	public void onProgressUpdate(Integer... progress) {

    		// Each value is a percentage from doInBackground, formatted into the
    		// caption_downloadstatus text.
    		progressText.setText(String.format(downloadingStatusText, progress[0]+"%"));

    	}
    }	
	
	@Override
	public void onQueryComplete(RequestParameters queryParams) throws NotInitializedException {		
		super.onQueryComplete(queryParams);
		
		// Only the check-for-updates action builds the dialog; other actions get only the
		// inherited handling.
		if (queryParams.getAction().equals(RequestActions.ACTION_CHECKFORUPDATES)){
			updateCheckDialog = new Dialog(senderActivity);		
			updateCheckDialog.setTitle(ResourceHelper.getResourseIdByName("string", "title_updatechecker"));
			
			LinearLayout root = QACommonLogic.getLayoutView(senderActivity, "qa_availableupdate");
			updateCheckDialog.setContentView(root);
			QACommonLogic.stretchRoot(root);
			
			Button fetchUpdateButton = (Button)updateCheckDialog.findViewById(ResourceHelper.getResourseIdByName("id", "getUpdateNowButton"));
			progressLayout = (LinearLayout)updateCheckDialog.findViewById(ResourceHelper.getResourseIdByName("id", "progressLayout"));
			progressText = (TextView)updateCheckDialog.findViewById(ResourceHelper.getResourseIdByName("id", "progressTextView"));
			// Hidden until a download starts, when onPreExecute makes it visible.
			progressLayout.setVisibility(View.GONE);
			fetchUpdateButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// isOnMarket is unboxed here, so onResponseParsed must have set it before the
					// button is pressed.
					if (isOnMarket) {
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appContext.getPackageName()));
						// The new-task flag lets the activity be started from appContext, which
						// need not be an Activity.
						goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(goToMarket);
					} else {
						updateFromUrl();
					}
					
				}
				
			});
			
			Button closeButton = (Button)updateCheckDialog.findViewById(ResourceHelper.getResourseIdByName("id", "closeButton"));
			closeButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					updateCheckDialog.dismiss();					
				}
				
			});
			
			
			updateCheckDialog.setCancelable(true);
			updateCheckDialog.setOwnerActivity(senderActivity);
			
			
			
									
		}	
	}
	
	@Override
	public void onResponseParsed(ArrayList<ResponseRecord> responses, RequestParameters queryParams){
		// Other actions fall through to the inherited handling in the else branch.
		if (queryParams.getAction().equals(RequestActions.ACTION_CHECKFORUPDATES)){			
			for (int recordIx=0; recordIx<responses.size(); recordIx++){
				// Each record overwrites these fields, so the last record wins; every record needs
				// at least five fields: version name, version code, market flag, download URL and
				// release notes.
				newVersionName= responses.get(recordIx).getResponseFields()[0];
				newVersionCode= responses.get(recordIx).getResponseFields()[1];
				// Only the exact string "1" marks the app as on the market; any other value means
				// downloading from the URL.
				if (responses.get(recordIx).getResponseFields()[2].equals("1")){
					isOnMarket = true;
				}				
				else {
					isOnMarket = false;
				}
				this.downloadUrl=responses.get(recordIx).getResponseFields()[3];
				this.releaseNotes=responses.get(recordIx).getResponseFields()[4]; 					
			}
			
			
						
			// These lookups need the dialog that onQueryComplete created for this action.
			TextView fixesInVersionTitleTextView = (TextView)updateCheckDialog.findViewById(ResourceHelper.getResourseIdByName("id", "fixesInVersionTextView"));
			
			TextView releaseNotesTextView = (TextView)updateCheckDialog.findViewById(ResourceHelper.getResourseIdByName("id", "releaseNotesTextView"));			
			
			String titleText = appContext.getResources().getString(ResourceHelper.getResourseIdByName("string", "title_versionfixes"));
			fixesInVersionTitleTextView.setText(String.format(titleText, newVersionName));
			
			
			releaseNotesTextView.setText(releaseNotes);
			
			boolean showDefaultDialog = true;
			// A version code of "0" from the service means there is no newer build; any other
			// value counts as an update.
			boolean updateFound = !newVersionCode.equals("0"); 
			if (this.updateCheckResultListener != null) {
				// The listener hears the result whether or not an update was found, and can
				// suppress the default dialog by returning false.
				showDefaultDialog = this.updateCheckResultListener.OnUpdateCheckResult(updateFound);
			}
			if (updateFound) {
				// Without an update the dialog is never shown, whatever the listener returned.
				if(showDefaultDialog)updateCheckDialog.show();
			}
		}
		else
			
			super.onResponseParsed(responses, queryParams);		
	}
	
	/**
	 * method to check for update and if one exists, show a dialog that gives the user
	 * an option of upgrading immediately or later
	 * @param _senderActivity the "owner" activity to handle the events
	 */
	public void checkForUpdates(Activity _senderActivity, IOnUpdateCheckResultListener onUpdateCheckResultListener){
		this.initialize(_senderActivity);
		this.updateCheckResultListener = onUpdateCheckResultListener;
		// The status text is read here because onPreExecute and onProgressUpdate format the
		// download percentage into it.
		this.downloadingStatusText = _senderActivity.getResources().getString(ResourceHelper.getResourseIdByName("string", "caption_downloadstatus"));
		this.loadingText = _senderActivity.getResources().getString(ResourceHelper.getResourseIdByName("string", "title_updatechecker"));
		this.pleaseWaitText = _senderActivity.getResources().getString(ResourceHelper.getResourseIdByName("string", "message_checkforupdates"));
		try {
			// Both exceptions are only printed, so they never reach the caller.
			this.executeRequest(RequestActions.ACTION_CHECKFORUPDATES, true);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NotInitializedException e) {
			e.printStackTrace();
		}
	}
	
}
