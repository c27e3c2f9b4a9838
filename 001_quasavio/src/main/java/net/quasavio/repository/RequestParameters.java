/*
 * Gathers everything one service call needs: the versioned service URL, the action code, the
 * caller's context, and a list of HTTP query parameters describing the device, the package and its
 * version, the locale and the action. The constructor fills all of these at once, so a built
 * object is ready to be sent. getHttpParams hands out the live list, so params added later through
 * addHttpParam go with the same request. When the call finishes, fireQueryCompleteListener passes
 * this same object back to the listener given at construction, which can then read the action and
 * context again.
 */
package net.quasavio.repository;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This class is used to encapsulate parameters for the service call
 * 
 *
 */
public class RequestParameters {
	/**
	 * Service URL (including the service file name and a version placeholder) {@link String}
	 */
	private static final String serviceUrl= "http://www.qualitysvc.example/service_[ver].php";
	/**
	 * Protocol version used for this service call {@link String}
	 */
	private static final String protocolVersion	="1";

	/**
	 * List of additional HTTP query string parameters to pass to the service {@link ArrayList}<{@link NameValuePair}>
	 */
	private ArrayList<NameValuePair> httpParams = new ArrayList<NameValuePair>(2);
	/**
	 * Android application context where this object is running {@link Context} 
	 */
	private Context context= null;
	/**
	 * An action to pass to the service (for example, "in" for initialize) {@link String}
	 */
	private String action = null;
	/**
	 * An on query complete listener for this object.
	 */
	private IOnQueryCompleteListener onQueryCompleteListener;
	
	/**
	 * a method used to call the onQueryComplete event of the 
	 * {@link IOnQueryCompleteListener} 
	 */
	public void fireQueryCompleteListener() throws NotInitializedException{
		// Does nothing when no listener was given; otherwise the listener receives this object and
		// can tell from getAction which action completed.
		if (this.onQueryCompleteListener != null) this.onQueryCompleteListener.onQueryComplete(this);
	}
	
	
	/**
	 * The method is used to retrieve the full service URL (including the protocol version) {@link String}
	 * @return full service URL {@link String}
	 */
	public String getServiceUrl(){		
		// Substitutes the protocol version into the placeholder, so with version "1" the URL ends
		// in service_1.php.
		return serviceUrl.replace("[ver]", protocolVersion);
	}
	
	/**
	 * The method is used to retrieve the action parameter of the call {@link String}
	 * @return action parameter of the call {@link String}
	 */
	public String getAction(){
		return action;
	}
	
	/**
	 * The method is used to retrieve the context of this object {@link Context}
	 * @return context of this object {@link Context}
	 */
	public Context getContext(){		
		return context;
	}
	
	/**
	 * The method is used to add a new http parameter to the query on the server
	 * @param paramName name of the {@link String} parameter
	 * @param paramValue value of the {@link String} parameter
	 */
	public void addHttpParam(String paramName, String paramValue){		
		// Appends without checking for duplicates, so adding the same name twice sends both pairs.
		httpParams.add(new BasicNameValuePair(paramName, paramValue));
	}
	
	/**
	 * The method is used to retrieve the http parameters to the query on the server
	 * @return list of additional HTTP query string parameters to pass to the service {@link ArrayList}<{@link NameValuePair}>
	 */
	public ArrayList<NameValuePair> getHttpParams(){		
		// Returns the internal list itself, so changes made by the caller alter this request's
		// params.
		return this.httpParams;
	}
	
	/**
	 * A standard constructor to create a new {@link RequestParameters} object
	 * @param _context context of the application to use with this object;
	 * @param _onQueryCompleteListener event listener for event on query completed that is used to provide 
	 * notification on the query completion (also to provide a logic to process parsed server response from the repository)
	 * @param _action action to pass to server
	 * @param overridePackageName overriding package name for the query to be associated this outside client;
	 * @throws NameNotFoundException usually thrown if package information was not found among installed application (see Android SDK)
	 */
	public RequestParameters(Context _context, IOnQueryCompleteListener _onQueryCompleteListener, String _action, String overridePackageName) throws PackageManager.NameNotFoundException {
		// Replaces the list from the field initializer, so every object starts empty before the
		// eight standard params below are appended.
		httpParams = new ArrayList<NameValuePair>();
		
		this.context = _context;
		this.action = _action;
		/*initialize basic API params*/
		String thisPackageName=this.getContext().getApplicationContext().getPackageName();
		// Only a non-null, non-empty override replaces the running application's package name.
		if (overridePackageName!=null && !overridePackageName.equals("")) {
			thisPackageName = overridePackageName;
		}
		
		String appVersionName="";
	    String appVersionCode="";
	    
	    /*Get the current version number and name*/
	    try
	    {
	        PackageInfo pInfo = this.getContext().getApplicationContext().getPackageManager().getPackageInfo(thisPackageName, 0);
	        appVersionName = pInfo.versionName; 
	    }
	    catch (PackageManager.NameNotFoundException e){
	    	/*version name stays empty*/	        
	    }
	    
	    // This second lookup is outside the try, so an unknown package name makes the constructor
	    // throw NameNotFoundException even though the lookup above swallowed it.
	    int verCode = this.getContext().getApplicationContext().getPackageManager().getPackageInfo(thisPackageName, 0).versionCode;
	    appVersionCode=""+verCode;
				
		/*Build a HTTP parameters collection*/
		
		this.addHttpParam("deviceid", QACommonLogic.getDeviceId(_context));
		// The empty-string prefix makes the value a String, and a missing value is written as
		// "null".
		this.addHttpParam("devicemodel", ""+android.os.Build.MODEL); 
		this.addHttpParam("osversion", ""+android.os.Build.VERSION.RELEASE); 
		this.addHttpParam("versionname", appVersionName); 
		this.addHttpParam("versioncode", appVersionCode);
		this.addHttpParam("packagename", thisPackageName);
		// Sends a three-letter ISO 639-2 language code such as "eng", not the two-letter form.
		this.addHttpParam("locale", Locale.getDefault().getISO3Language());
		// The action is sent as a query param and is also kept in the field that getAction
		// returns.
		this.addHttpParam("action", _action);
		
		this.onQueryCompleteListener = _onQueryCompleteListener;
	}
	
	
	
}
