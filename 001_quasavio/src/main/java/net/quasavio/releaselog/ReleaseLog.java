/*
 * Fetches the "rl" list of versions with their fixes and shows it as a list, in a cancelable
 * full-width dialog or inside a caller-supplied LinearLayout. show initializes and sends the
 * request. onQueryComplete builds the layout and keeps the ListView, and onResponseParsed turns
 * each record into a ReleaseLogItem, wraps them in a ReleaseLogAdapter and attaches it.
 * releaseList is assigned only in onQueryComplete, so that callback has to run first for the same
 * request.
 */
package net.quasavio.releaselog;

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

/**
 * Displays an application's recent versions and release logs
 */
public final class ReleaseLog extends BaseQuasaVioObject {
	public ReleaseLogAdapter releaseLogAdapter;
	private ArrayList<ReleaseLogItem> items;
	private ListView releaseList;
	private Dialog releaseDialog;
			
	public
	void onQueryComplete(RequestParameters queryObject) throws NotInitializedException {
		super.onQueryComplete(queryObject);
		
		if (!queryObject.getAction().equals("rl")) return;

		LinearLayout root;
		// Without a renderTarget, each call builds a fresh dialog; with one, the layout is
		// appended there and the close button is hidden.
		if (this.renderTarget==null)
		{
			releaseDialog = new Dialog(senderActivity);
			releaseDialog.setTitle(ResourceHelper.getResourseIdByName("string","title_releaselog"));
			WindowManager.LayoutParams params = releaseDialog.getWindow().getAttributes();

			root = QACommonLogic.getLayoutView(senderActivity, "qa_releaselog");
			
			releaseDialog.setContentView(root);
			QACommonLogic.stretchRoot(root);
	
			releaseList = (ListView)releaseDialog.findViewById(ResourceHelper.getResourseIdByName("id","releaseLogListView"));
			
			Button closeButton = (Button)releaseDialog.findViewById(ResourceHelper.getResourseIdByName("id","closeButton"));

			closeButton.setText(ResourceHelper.getResourseIdByName("string","caption_closedialog"));
			closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					releaseDialog.dismiss();
				}
				
			});
			
            params.width = WindowManager.LayoutParams.FILL_PARENT;
			releaseDialog.getWindow().setAttributes(params);
            releaseDialog.setCancelable(true);
            releaseDialog.setOwnerActivity(senderActivity);

		} else {
			root = QACommonLogic.getLayoutView(senderActivity, "qa_releaselog");

			releaseList = (ListView)root.findViewById(ResourceHelper.getResourseIdByName("id","releaseLogListView"));
			
			Button closeButton = (Button)root.findViewById(ResourceHelper.getResourseIdByName("id","closeButton"));
			closeButton.setVisibility(View.GONE);

			renderTarget.addView(root);
		}

	}
	
	public void onResponseParsed(ArrayList<ResponseRecord> records, RequestParameters queryObject)
	{
		String versionName;
		
		// Replies other than "rl", including the startup "in" one, are left to the base class.
		if (!queryObject.getAction().equals("rl"))
		{
			super.onResponseParsed(records, queryObject);
			return;
		}
		
		// A new list replaces any earlier one, so repeated responses don't accumulate items.
		items = new ArrayList<ReleaseLogItem>();
		ReleaseLogItem item;
		for(int i=0;i<records.size();i++)
		{
			// Field 0 holds the version name and field 2 the fixes text; field 1 is not read. An
			// item is highlighted when its name equals the installed versionName of the subject
			// package: records for "1.3" and "1.2" with "1.2" installed highlight only the second.
			// An unknown package compares against an empty string.
			versionName = records.get(i).getResponseFields()[0];
			String fixes = records.get(i).getResponseFields()[2];
			
			item = new ReleaseLogItem(versionName,fixes,getCurrentVersionName().equals(versionName));

			items.add(item);
		}
		
		releaseLogAdapter = new ReleaseLogAdapter(this.senderActivity,0,items);
		
		if (releaseDialog!=null)
		{
			releaseDialog.show();
		}
		
		// The adapter is attached after show, and releaseList must already have been set by
		// onQueryComplete.
		releaseList.setAdapter(releaseLogAdapter);
	}
	
	public void show(Activity _senderActivity)
	{
		initialize(_senderActivity);
		
		try {
			executeRequest("rl",true);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NotInitializedException e) {
			e.printStackTrace();
		}
	}
	
}
