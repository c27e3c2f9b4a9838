/*
 * Common base for the service-backed screens: it holds the activity and context, tracks whether
 * initialize ran, sends requests through executeRequest and receives their callbacks. initialize
 * must be called first. It fills the loading texts and, until an "in" query has completed in this
 * process, sends an "in" request. The "in" reply decides the ad flag, which is kept in a static
 * field and written to shared preferences, where QACommonLogic.getLayoutView reads it. Subclasses
 * call super in both callbacks so the loading dialog closes and "in" replies are still handled.
 */
package net.quasavio.repository;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class BaseQuasaVioObject implements IOnQueryCompleteListener, IOnResponseParsedListener {
	protected static final int STATE_UNINITIALIZED		= 0;
	protected static final int STATE_INITIALIZED		= 1;
	
	protected static final int PROTOCOL_VERSION			= 1;
	
	protected int currentState;
	protected ProgressDialog loadingDialog;
	protected String loadingText;
	protected String pleaseWaitText;
	
	protected Context appContext;
	protected Activity senderActivity;
	
	/**
	 * Static, so one "in" reply sets it for every instance in the process.
	 */
	protected static Boolean adSupported	= true;
	/**
	 * Set only when an "in" query completes; until then every initialize sends another "in"
	 * request.
	 */
	private static Boolean hasServerContact	= false; 
	
	protected IOnConnectionMissingListener connectionMissingListener = null;
	
	private String subjectPackageName;

	protected LinearLayout renderTarget = null;
	protected String senderApp = "";
	
	/**
	 * Recognized names are "packageName", "renderTarget" and "senderApp"; any other name is
	 * ignored. "renderTarget" must be a LinearLayout and has to be set before the query completes
	 * to replace the dialog. A package name set before initialize is kept instead of the app's
	 * own.
	 */
	public void overrideSetting(String settingName, Object settingValue)
	{
		if (settingName.equals("packageName"))
		{
			subjectPackageName = settingValue.toString();
		} else 
		if (settingName.equals("renderTarget"))
		{
			renderTarget = (LinearLayout)settingValue;
		} else 
		if (settingName.equals("senderApp"))
		{
			senderApp = settingValue.toString();
		}
	}
	
	public
	void setOnConnectionMissingListener(IOnConnectionMissingListener listener)
	{
		connectionMissingListener = listener;
	}
	
	public
	IOnConnectionMissingListener getOnConnectionMissingListener()
	{
		return connectionMissingListener;
	}
	
	protected String getCurrentVersionName()
	{
		try {
			// Looks up the subject package, which defaults to the calling app; an unknown package
			// gives an empty string.
			return appContext.getApplicationContext().getPackageManager().getPackageInfo(subjectPackageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
	
	protected boolean isInternetAvailable() { 
	    ConnectivityManager cm = (ConnectivityManager) senderActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    
	    if (netInfo == null) { return false; }
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) { 
	        return true;
	    }
	    return false;
	}

	
	protected void executeRequest(String command, Boolean showLoadingIndicator) throws NotInitializedException, PackageManager.NameNotFoundException
	{
		
		// Without a network the request is dropped, not queued: the listener is told, or an error
		// is logged.
		if (!isInternetAvailable()) 
		{
			if (connectionMissingListener!=null)
			{
				connectionMissingListener.onConnectionMissing(this);
			} else {
				Log.e("QuasaVio","Connection is missing and no OnConnectionMissingListener is set");
			}
			return;
		}
		
		if (showLoadingIndicator)
		{
			showLoadingDialog();
		}
		
		// onPrepareQuery is the hook subclasses can override; the query then runs asynchronously
		// with this object handed to it.
		RequestParameters query = onPrepareQuery(command);
		AsyncApiQuery httpRequest = new AsyncApiQuery(this);
		httpRequest.execute(query);
	}
	
	protected RequestParameters onPrepareQuery(String command) 
			throws PackageManager.NameNotFoundException 
	{
		return new RequestParameters(appContext, this, command, subjectPackageName);
	}
	
	
	protected void closeLoadingDialog() throws NotInitializedException {
		initCheck();
		if (loadingDialog!=null) 
		{
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	protected void showLoadingDialog() throws NotInitializedException {
		initCheck();
		// Dismisses any current dialog first so only one is held; the new one is indeterminate and
		// not cancelable.
		closeLoadingDialog();
		loadingDialog = ProgressDialog.show(senderActivity, loadingText, pleaseWaitText, true,	false);
		
		loadingDialog.setOwnerActivity(this.senderActivity);
	}

	protected void initCheck() throws NotInitializedException {
		if (currentState != STATE_INITIALIZED) {
			throw new NotInitializedException();
		}
	}

	protected void initialize(Activity _senderActivity) {
		this.senderActivity = _senderActivity;

		appContext = _senderActivity.getApplicationContext();
		if (subjectPackageName==null || subjectPackageName.equals(""))
		{
			subjectPackageName = appContext.getPackageName();
		}
		
		loadingDialog = null;
		// The state is set before the "in" request so that closeLoadingDialog's initCheck passes
		// when that query completes.
		currentState = STATE_INITIALIZED;
		
		loadingText = _senderActivity.getResources().getString(ResourceHelper.getResourseIdByName("string","title_loading"));
		pleaseWaitText = _senderActivity.getResources().getString(ResourceHelper.getResourseIdByName("string","message_pleasewait"));
		
		if (!hasServerContact)
		{
			try {
				//The first request asks the service for its config
				
				executeRequest("in", false);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (NotInitializedException e) {
				e.printStackTrace();
			}
		}
		
	}

	
	public BaseQuasaVioObject()
	{
		this.currentState = STATE_UNINITIALIZED;
	}

	public 
	void onResponseParsed(ArrayList<ResponseRecord> records, RequestParameters queryObject)
	{

		// Only a non-empty "in" reply is handled. Field 0 equal to "0" turns ads off; any other
		// value turns them on, except for one fixed senderApp value, which turns them off.
		if (queryObject.getAction().equals("in") && records.size()>0) 
		{
			ResponseRecord rec = records.get(0);
			if (rec!=null && rec.getResponseFields().length>0)
			{
				String showAds = rec.getResponseFields()[0];
				if (showAds.equals("0")) 
				{
					adSupported = false; 
				} else 
				{
					if (senderApp.equals("net.quasavio.reader")) { 
						adSupported = false; 
					} else {
						adSupported = true;
					}
				}
				
				// adSupported value retrieved, write it to ini
				SharedPreferences prefs = senderActivity.getSharedPreferences("quasavio_private", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = prefs.edit();
				ed.putBoolean("adsupported", adSupported);
				ed.commit();
			}
		}
	}

	public 
	void onQueryComplete(RequestParameters query) throws NotInitializedException {
		if (query.getAction().equals("in"))
		{
			hasServerContact = true;
		}
		closeLoadingDialog();
	}

}
