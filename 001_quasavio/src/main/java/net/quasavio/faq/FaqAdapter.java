/*
 * Binds FaqItem question and answer pairs to rows of the FAQ list. getView reuses the recycled row
 * the ListView passes in, or inflates qa_faq_item when there is none. It then looks up the two
 * text views by resource name and fills them from the item at that position.
 */
package net.quasavio.faq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.quasavio.repository.ResourceHelper;

public class FaqAdapter  extends ArrayAdapter<FaqItem> {

	ArrayList<FaqItem> items;
	public FaqAdapter(Context context, int textViewResourceId, ArrayList<FaqItem> objects) {
		super(context, textViewResourceId, objects);	
		// getView reads rows from this field by position, so it must hold the list the adapter was
		// built with.
		items = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentRowView = convertView;
		if (currentRowView == null) {
			LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			currentRowView = layoutInflater.inflate(ResourceHelper.getResourseIdByName("layout", "qa_faq_item"), null);
		}
		// Looked up on every call, because a recycled row must be refilled with the text of its
		// new position.
		TextView questionTextView = (TextView)currentRowView.findViewById(ResourceHelper.getResourseIdByName("id", "questionTextView"));
		TextView answerTextView = (TextView)currentRowView.findViewById(ResourceHelper.getResourseIdByName("id", "answerTextView"));
		
		FaqItem item = items.get(position);
		
		String question = item.getQuestion();
		String answer = item.getAnswer();
		
		questionTextView.setText(question);
		answerTextView.setText(answer);
		
		return currentRowView;
	}
}
