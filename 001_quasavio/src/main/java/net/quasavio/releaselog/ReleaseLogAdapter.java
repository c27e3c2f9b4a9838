/*
 * Renders ReleaseLogItem rows from the qa_releaselog_item layout. It puts the formatted version
 * title and the fixes text into two text views and marks highlighted rows with a different
 * background.
 */
package net.quasavio.releaselog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.quasavio.repository.ResourceHelper;

public class ReleaseLogAdapter extends ArrayAdapter<ReleaseLogItem> {
	ArrayList<ReleaseLogItem> items;
	private String versionFixesTitle;

	/**
	 * textViewResourceId is passed on to ArrayAdapter, but getView below inflates its own layout.
	 * The title is read once here and later used as a format string with the version name as its
	 * argument.
	 */
	public ReleaseLogAdapter(Context context, int textViewResourceId, ArrayList<ReleaseLogItem> objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;

		
		versionFixesTitle = context.getResources().getString(ResourceHelper.getResourseIdByName("string","title_versionfixes"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Inflates only when no recycled row is offered; recycled rows are filled again below.
		if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(ResourceHelper.getResourseIdByName("layout","qa_releaselog_item"), null);
        }

		TextView versionTextView = (TextView)v.findViewById(ResourceHelper.getResourseIdByName("id","versionTextView"));
		TextView fixesTextView = (TextView)v.findViewById(ResourceHelper.getResourseIdByName("id","fixesTextView"));
		
		ReleaseLogItem item = items.get(position);
		
		String version = String.format(versionFixesTitle, item.getVersionName());
		String fixes = item.getFixes();
		Boolean highlighted = item.getHighlighted();
		
		versionTextView.setText(version);
		fixesTextView.setText(fixes);
		// Both branches set a background, so a recycled row that was highlighted doesn't keep that
		// look.
		if (highlighted)
		{
			v.setBackgroundResource(ResourceHelper.getResourseIdByName("drawable","indicator_focused"));
		} else {
			v.setBackgroundResource(ResourceHelper.getResourseIdByName("drawable","indicator"));
		}
		
		return v;
	}
}
