/*
 * Fetches pending alert texts with the "sa" action and shows them in a dialog. check binds the
 * object to the activity and sends the request. onQueryComplete builds a fresh dialog and stores
 * it with its text view in alertDialog and alertTextView. onResponseParsed then writes the record
 * text into that view and shows the dialog, so it depends on those two fields having been set
 * first.
 */
package net.quasavio.alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.quasavio.repository.BaseQuasaVioObject;
import net.quasavio.repository.NotInitializedException;
import net.quasavio.repository.QACommonLogic;
import net.quasavio.repository.RequestParameters;
import net.quasavio.repository.ResourceHelper;
import net.quasavio.repository.ResponseRecord;

/** 
 * Represents alerts pulled from the server. 
 * 
 * Pending alerts are requested on check() and each non-empty one
 * is shown to the user in a dialog.
*/
public class Alert extends BaseQuasaVioObject {
	
	private Dialog alertDialog;
	private TextView alertTextView;
	
	
	@Override
	public void onQueryComplete(RequestParameters queryParams) throws NotInitializedException {
		super.onQueryComplete(queryParams);
		// Only the "sa" action builds the dialog; every other action gets just the base handling
		// done above.
		if (queryParams.getAction().equals("sa")) {
			// A new dialog is created on each completed query and replaces the previous one in
			// alertDialog.
			alertDialog = new Dialog(senderActivity);
			
			alertDialog.setTitle(ResourceHelper.getResourseIdByName("string", "title_alert"));
			// The window attributes are read now and written back below once the width is set to
			// FILL_PARENT.
			WindowManager.LayoutParams params=alertDialog.getWindow().getAttributes();
			
			LinearLayout root = QACommonLogic.getLayoutView(senderActivity, "qa_alert");
	    	
	    	alertDialog.setContentView(root);
	    	QACommonLogic.stretchRoot(root);
	    	
	    	alertTextView = (TextView)alertDialog.findViewById(ResourceHelper.getResourseIdByName("id", "alertTextView"));
	    	Button closeButton = (Button)alertDialog.findViewById(ResourceHelper.getResourseIdByName("id", "closeButton"));
	    	closeButton.setText(ResourceHelper.getResourseIdByName("string", "caption_closedialog"));
	    	// The listener reads the alertDialog field when clicked, not a captured local, so it
	    	// dismisses whichever dialog the field holds at that time.
	    	closeButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					alertDialog.dismiss();
				}});
			
			params.width = WindowManager.LayoutParams.FILL_PARENT;
			alertDialog.getWindow().setAttributes(params);
			// Cancelable, so the Back key closes the dialog as well as the close button.
			alertDialog.setCancelable(true);
			
			alertDialog.setOwnerActivity(senderActivity);
		}	
	}
	
	@Override
	public void onResponseParsed(ArrayList<ResponseRecord> responses, RequestParameters queryParams) {
		if (queryParams.getAction().equals("sa")) {
			String textContent = null;
			// Records whose first field is null or "-" are skipped; every other record sets the
			// text and shows the dialog.
			for (int recordIx=0; recordIx<responses.size(); recordIx++) {
				textContent = responses.get(recordIx).getResponseFields()[0];
				if (textContent != null && !textContent.equals("-")) {
	        		alertTextView.setText(textContent);
	        		alertDialog.show();
	        	}
			}
			
		} else {
			super.onResponseParsed(responses, queryParams);
		}	
	}
	
	public void check(Activity _senderActivity) {
		super.initialize(_senderActivity);
		
		try {
			executeRequest("sa", false);
		} catch (PackageManager.NameNotFoundException e) {
			// Failures are only printed, so check returns normally and no dialog appears.
			e.printStackTrace();
		} catch (NotInitializedException e) {
			e.printStackTrace();
		}
	}
}
