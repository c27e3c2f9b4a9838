/*
 * Offers a single monitor entry point that hands the caller's activity to the inherited initialize
 * method, with no user-specific handling of its own.
 */
package net.quasavio.statistics;

import android.app.Activity;

import net.quasavio.repository.BaseQuasaVioObject;

/**
 * This class is designed to collect and process the user-related information 
 * 
 *

 */
public final class User extends BaseQuasaVioObject {
	
	/**
	 * This method is used to instantiate the object inside the caller activity
	 * @param _senderActivity instance of the caller activity {@link Activity}
	 */
	
	public void monitor(Activity _senderActivity){
		initialize(_senderActivity);
	}
	
	
}
