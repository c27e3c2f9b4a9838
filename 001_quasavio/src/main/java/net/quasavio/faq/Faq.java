/*
 * Fetches question and answer pairs with the "faq" action and lists them, either in a dialog or
 * inside the inherited renderTarget layout. show binds the object to the activity and sends the
 * request. When the query completes, onQueryComplete builds the qa_faq layout and sets faqList,
 * plus faqDialog in dialog mode. onResponseParsed then turns the records into FaqItem objects,
 * wraps them in a FaqAdapter and attaches it to faqList. It also shows the dialog if one was
 * built. The list view therefore has to exist before the response is parsed.
 */
package net.quasavio.faq;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import net.quasavio.repository.BaseQuasaVioObject;
import net.quasavio.repository.NotInitializedException;
import net.quasavio.repository.QACommonLogic;
import net.quasavio.repository.RequestParameters;
import net.quasavio.repository.ResourceHelper;
import net.quasavio.repository.ResponseRecord;

public final class Faq extends BaseQuasaVioObject {
	
	private ListView faqList;
	private Dialog faqDialog;
	
	private ArrayList<FaqItem> items;
	public FaqAdapter faqAdapter;
	
	@Override
	public void onQueryComplete(RequestParameters queryParams) throws NotInitializedException {
		super.onQueryComplete(queryParams);
        if (queryParams.getAction().equals("faq")) {
        	// renderTarget decides the mode. faqDialog stays null in inline mode, and
        	// onResponseParsed relies on that to show the dialog.
        	if (renderTarget == null) {
        		faqDialog = new Dialog(senderActivity);
        		
        		faqDialog.setTitle(ResourceHelper.getResourseIdByName("string", "title_faq"));
        		// The attributes are read here and written back once the width is set to
        		// FILL_PARENT further down.
        		WindowManager.LayoutParams params=faqDialog.getWindow().getAttributes();
        		
        		LinearLayout root = QACommonLogic.getLayoutView(senderActivity, "qa_faq");
        		
        		faqDialog.setContentView(root);
            	QACommonLogic.stretchRoot(root);
            	
            	faqList = (ListView)faqDialog.findViewById(ResourceHelper.getResourseIdByName("id", "faqListView"));
            	Button closeButton = (Button)faqDialog.findViewById(ResourceHelper.getResourseIdByName("id", "closeButton"));
        		closeButton.setText(ResourceHelper.getResourseIdByName("string", "caption_closedialog"));
        		// Dismisses whatever faqDialog holds when clicked, since the listener reads the
        		// field.
        		closeButton.setOnClickListener(new View.OnClickListener(){
       				public void onClick(View v){
       					faqDialog.dismiss();
       				}});
				
				params.width = WindowManager.LayoutParams.FILL_PARENT;
				faqDialog.getWindow().setAttributes(params);
				// Cancelable, so Back closes the dialog too.
				faqDialog.setCancelable(true);
				
				faqDialog.setOwnerActivity(senderActivity);
        	} else {
        		// Inline mode loads the same layout without a dialog and appends it to
        		// renderTarget. faqList then points into that appended view.
        		LinearLayout root = QACommonLogic.getLayoutView(senderActivity, "qa_faq");
        		faqList = (ListView)root.findViewById(ResourceHelper.getResourseIdByName("id", "faqListView"));
        		Button closeButton = (Button)root.findViewById(ResourceHelper.getResourseIdByName("id", "closeButton"));
        		
        		// Close button should not be visible for inline view
        		closeButton.setVisibility(LinearLayout.GONE);
        		renderTarget.addView(root);
        	}
        }
	}
	
	@Override
	public void onResponseParsed(ArrayList<ResponseRecord> responses, RequestParameters queryParams) {
		if (queryParams.getAction().equals("faq")) {
			// A fresh list is built for each response, so earlier items are replaced, not
			// extended.
			items = new ArrayList<FaqItem>();
			
			for (int recordIx=0; recordIx<responses.size(); recordIx++) {
				// Question is the first field of the record, answer the second
	        	String question = responses.get(recordIx).getResponseFields()[0];
	        	// Each record must carry at least two fields, or indexing [1] throws
	        	// ArrayIndexOutOfBoundsException.
	        	String answer = responses.get(recordIx).getResponseFields()[1];
	        	
	        	FaqItem item = new FaqItem(question, answer);
	        	items.add(item);
			}
			// The resource id 0 is never used to build rows, because FaqAdapter.getView inflates
			// its own row layout.
			faqAdapter = new FaqAdapter(senderActivity, 0, items);
        	
        	if (faqDialog != null) {
        		faqDialog.show();
        	}
        	// In dialog mode the adapter is set right after show; inline, this line alone fills
        	// the list.
        	faqList.setAdapter(faqAdapter);
		} else {
			super.onResponseParsed(responses, queryParams);
		}	
	}

	public void show(Activity _senderActivity) {
		super.initialize(_senderActivity);
		
		try{
			executeRequest("faq", true);
        }
        catch(PackageManager.NameNotFoundException e) {
            // Failures are only printed; no request is sent and nothing is shown.
            e.printStackTrace();
        }
        catch(NotInitializedException e) {
            e.printStackTrace();
        }
	}
}
