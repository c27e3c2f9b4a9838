/*
 * Fetches a text with the "rm" request and shows it, either in a cancelable full-width dialog or
 * inside a caller-supplied LinearLayout. show initializes the base object and sends the request.
 * onQueryComplete then builds the view and keeps the text view, and onResponseParsed writes the
 * received text into it and opens the dialog if one was built. The two callbacks share
 * readMeTextView and readMeDialog, so onQueryComplete for "rm" has to run before onResponseParsed
 * for the same request.
 */
package net.quasavio.readme;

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
 * Displays an application's readMe text
 */
public final class ReadMe extends BaseQuasaVioObject {
	private TextView readMeTextView;
	private Dialog readMeDialog;

	public
	void onQueryComplete(RequestParameters queryObject) throws NotInitializedException {
		// Runs for every action so the loading dialog closes and an "in" reply is recorded; only
		// "rm" builds the views below.
		super.onQueryComplete(queryObject);
		
		if (!queryObject.getAction().equals("rm")) return;

		LinearLayout root;
		// Without a renderTarget from overrideSetting, a new dialog is built on each call; with
		// one, the layout is appended there and its close button is hidden.
		if (this.renderTarget==null)
		{
			readMeDialog = new Dialog(senderActivity);
			readMeDialog.setTitle(ResourceHelper.getResourseIdByName("string","title_readme"));
			WindowManager.LayoutParams params = readMeDialog.getWindow().getAttributes();

			root = QACommonLogic.getLayoutView(senderActivity, "qa_readme");
			
			readMeDialog.setContentView(root);
			// Must follow setContentView, since stretchRoot edits the root's existing layout
			// params.
			QACommonLogic.stretchRoot(root);
	
			readMeTextView = (TextView)readMeDialog.findViewById(ResourceHelper.getResourseIdByName("id","readMeTextView"));
			
			Button closeButton = (Button)readMeDialog.findViewById(ResourceHelper.getResourseIdByName("id","closeButton"));

			closeButton.setText(ResourceHelper.getResourseIdByName("string","caption_closedialog"));
			closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					readMeDialog.dismiss();
				}
				
			});

            params.width = WindowManager.LayoutParams.FILL_PARENT;
			readMeDialog.getWindow().setAttributes(params);
            readMeDialog.setCancelable(true);
            readMeDialog.setOwnerActivity(senderActivity);

		} else {
			root = QACommonLogic.getLayoutView(senderActivity, "qa_readme");

			readMeTextView = (TextView)root.findViewById(ResourceHelper.getResourseIdByName("id","readMeTextView"));
			
			Button closeButton = (Button)root.findViewById(ResourceHelper.getResourseIdByName("id","closeButton"));
			closeButton.setVisibility(View.GONE);

			renderTarget.addView(root);
		}

	}
	
	public void onResponseParsed(ArrayList<ResponseRecord> records, RequestParameters queryObject)
	{
		// Other actions, such as the startup "in" reply, go to the base class.
		if (!queryObject.getAction().equals("rm"))
		{
			super.onResponseParsed(records, queryObject);
			return;
		}

		String readme_text;
		
		// Each non-null first field replaces the text, so the last one wins, and show is called
		// for each of them.
		for(int i=0;i<records.size();i++)
		{
			readme_text = records.get(i).getResponseFields()[0];
			if (readme_text !=null)
			{
				readMeTextView.setText(readme_text);
				if (readMeDialog!=null) {
					readMeDialog.show();
				}
			}
		}
	}
	
	
	
	public void show(Activity _senderActivity)
	{
		initialize(_senderActivity);
		try {
			executeRequest("rm",true);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NotInitializedException e) {
			e.printStackTrace();
		}
	}
	
}
