/*
 * Shows a paged news feed from the "nf" action, either in a dialog or inside a LinearLayout passed
 * to show. show resets items and sends the first request. onQueryComplete builds the list once and
 * attaches an EndlessScrollListener, which asks for the next page as the user nears the end.
 * onPrepareQuery adds the page, count and publisher parameters to each request, and
 * onResponseParsed appends the returned rows. A click on a row or on its text narrows the feed to
 * that publisher; a further click while narrowed opens the publisher's page in a browser. Back
 * while narrowed returns to the full feed. The shared state is items, filterPublisher and the
 * listener's paging counters.
 */
package net.quasavio.feed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

import net.quasavio.repository.BaseQuasaVioObject;
import net.quasavio.repository.NotInitializedException;
import net.quasavio.repository.QACommonLogic;
import net.quasavio.repository.RequestParameters;
import net.quasavio.repository.ResourceHelper;
import net.quasavio.repository.ResponseRecord;

/** 
 * Represents the news feed messages pulled from the server.
 * 
 * ListView showing all the news messages may be displayed inline or as a separate Dialog window
*/
public class News extends BaseQuasaVioObject implements AdapterView.OnItemClickListener, View.OnKeyListener, View.OnClickListener {
	
	private ListView newsList;
	private Dialog newsDialog;
	
	private ArrayList<NewsItem> items;
	private NewsAdapter newsAdapter;
	private EndlessScrollListener scrollListener;
	private LinearLayout parentView;
	/**
	 * "-1" means no publisher filter. The click and key handlers compare against it, and every
	 * request sends it as the publisher parameter.
	 */
	private String filterPublisher = "-1";
	
	/**
	 * Tracks paging state. onPrepareQuery reads currentPage, and setPublisherFilter resets the
	 * counters directly.
	 */
	private class EndlessScrollListener implements AbsListView.OnScrollListener {
		 
        // The minimum amount of items to have below your current scroll position
        // before loading more.
        private int visibleThreshold = 5;
        // The current offset index of data you have loaded
        private int currentPage = 0;
        // The total number of items in the dataset after the last load
        private int previousTotal = 0;
        // True if we are still waiting for the last set of data to load.
        private boolean loading = true;
     
        public EndlessScrollListener(int visibleThreshold, News _sender) {
            this.visibleThreshold = visibleThreshold;
        }
     
        /**
         * The next page is requested once the rows below the last visible one number
         * visibleThreshold or fewer and the list is longer than the screen. Example: 20 rows, 6
         * visible, first visible 10 gives 20-6=14 <= 10+5=15, so a fetch starts.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // While loading, growth of totalItemCount marks the page as arrived. After the first
            // 10 rows, previousTotal becomes 10 and currentPage 1, the value the next request
            // sends. If a page adds no rows, loading stays true and no further page is requested.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                }
            } else if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold) 
            		&& totalItemCount > visibleItemCount) {
                // End has been reached
            	executePrivateRequest();
             
                // Set after the request so further scrolling cannot fire again until the list
                // grows.
                loading = true;
            }
        }

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
     }
	
	/**
	 * Plain holder whose fields NewsAdapter and onItemClick read directly.
	 */
	private class NewsItem {
		private String newsDate;
		private String newsText;
		private String newsTitle;
		private String newsPublisher;
		
		public NewsItem(String date, String text, String title, String publisher) {
			newsDate = date;
			newsText = text;
			newsTitle = title;
			newsPublisher = publisher;
		}
	}
	
	/**
	 * Gives the inner adapter the outer News instance to register as the text view's click
	 * listener.
	 */
	private News getNewsObject() {
		return this;
	}
	
	/**
	 * getView reads the outer items field, not the adapter's own list, so positions line up only
	 * while items is the list handed to this constructor.
	 */
	private class NewsAdapter extends ArrayAdapter<NewsItem> {

		public NewsAdapter(Context context, int textViewResourceId, ArrayList<NewsItem> items) {
			super(context, textViewResourceId, items);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View currentRowView = convertView;
			if (currentRowView == null) {
				LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				currentRowView = layoutInflater.inflate(ResourceHelper.getResourseIdByName("layout", "qa_news_item"), null);
			}
			TextView newsDateTextView = (TextView)currentRowView.findViewById(ResourceHelper.getResourseIdByName("id", "newsDateTextView"));
			TextView newsTitleTextView = (TextView)currentRowView.findViewById(ResourceHelper.getResourseIdByName("id", "newsTitleTextView"));
			TextView newsTextTextView = (TextView)currentRowView.findViewById(ResourceHelper.getResourseIdByName("id", "newsTextTextView"));
			
			// Text clicks go to News.onClick, which reads the publisher from the tag set below,
			// because no row index is passed there.
			newsTextTextView.setOnClickListener(getNewsObject());
			
			RatingBar bar = (RatingBar)currentRowView.findViewById(ResourceHelper.getResourseIdByName("id", "starSign"));
			// The star is display only: the touch listener returns true, which consumes every
			// touch so the rating cannot be changed by the user.
			bar.setFocusable(false);
			bar.setClickable(false);
			bar.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View view, MotionEvent event) {
		           return true;
		        }
		    });
			
			NewsItem item = items.get(position);
			// Set on every bind, because a recycled row still carries the previous item's
			// publisher.
			newsTextTextView.setTag(item.newsPublisher);
			// Star messages that mention QuasaVio, AndroidVideo or DroidStop
			if (item.newsText.indexOf("QuasaVio")>-1 
					|| item.newsText.indexOf("AndroidVideo")>-1
					|| item.newsText.indexOf("DroidStop")>-1)
				bar.setRating(1f);
			else
				bar.setRating(0f);
			
			newsDateTextView.setText(item.newsDate);
			newsTitleTextView.setText(item.newsTitle);
			newsTextTextView.setText(item.newsText);
			
			return currentRowView;
		}
	}
	
	private void executePrivateRequest() {
		try{
			// Shares the page, count and publisher parameters that onPrepareQuery adds. Failures
			// are only printed.
			executeRequest("nf", true);
        }
        catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        catch(NotInitializedException e) {
            e.printStackTrace();
        }
	}
	
	@Override
	public void onQueryComplete(RequestParameters queryParams) throws NotInitializedException {
		super.onQueryComplete(queryParams);
        if (queryParams.getAction().equals("nf")) {
        	// The layout and listeners are built only once. Later "nf" completions, from paging or
        	// a filter change, reuse the existing list.
        	if (newsList != null)
        		return;
        	if (parentView == null) {
        		newsDialog = new Dialog(senderActivity);
        		
        		newsDialog.setTitle(ResourceHelper.getResourseIdByName("string", "title_news"));
        		WindowManager.LayoutParams params=newsDialog.getWindow().getAttributes();
        		
        		// In dialog mode both height and width fill the screen; the attributes are written
        		// back below.
        		params.height = WindowManager.LayoutParams.FILL_PARENT;
	            params.width = WindowManager.LayoutParams.FILL_PARENT;
	            
	            LinearLayout root = QACommonLogic.getLayoutView(senderActivity, "qa_newsfeed");
	            newsDialog.setContentView(root);
	            QACommonLogic.stretchRoot(root);
	            
	            newsList = (ListView)newsDialog.findViewById(ResourceHelper.getResourseIdByName("id", "newsListView"));
	            Button closeButton = (Button)newsDialog.findViewById(ResourceHelper.getResourseIdByName("id", "closeButton"));
	            closeButton.setText(ResourceHelper.getResourseIdByName("string", "caption_closedialog"));
	            closeButton.setOnClickListener(new View.OnClickListener(){
	     			public void onClick(View v){
	     				newsDialog.dismiss();
	     			}});
				
				params.width = WindowManager.LayoutParams.FILL_PARENT;
				newsDialog.getWindow().setAttributes(params);
				newsDialog.setCancelable(true);
				
				newsDialog.setOwnerActivity(senderActivity);
			} else {
				LinearLayout root = QACommonLogic.getLayoutView(senderActivity, "qa_newsfeed");
	            newsList = (ListView)root.findViewById(ResourceHelper.getResourseIdByName("id", "newsListView"));
	            Button closeButton = (Button)root.findViewById(ResourceHelper.getResourseIdByName("id", "closeButton"));
	            // The close button is hidden inline, where the host layout owns the view.
	            closeButton.setVisibility(LinearLayout.GONE);
	            parentView.addView(root);
			}
        	// This object handles row clicks and Back presses on the list.
        	newsList.setOnItemClickListener(this);
        	newsList.setOnKeyListener(this);
        	
        	// The listener is created after the first request was prepared, so that request goes
        	// out with page 0 and count 10 (see onPrepareQuery).
        	scrollListener = new EndlessScrollListener(5, this);
        	newsList.setOnScrollListener(scrollListener);
        }
	}
	
	@Override
	protected RequestParameters onPrepareQuery(String action) throws PackageManager.NameNotFoundException {
		RequestParameters queryParams = super.onPrepareQuery(action);
		// page is "0" until the scroll listener exists; after that it is the listener's
		// currentPage.
		if (scrollListener != null) {
			queryParams.addHttpParam("page", Integer.toString(scrollListener.currentPage));
		} else {
			queryParams.addHttpParam("page", "0");
		}
		// Every page asks for the first page's count of 10, so page=1 starts at row 10 whatever
		// the visible row count.
		queryParams.addHttpParam("count", "10");
		// filterPublisher is sent on every request; "-1" is sent when no filter is set.
		queryParams.addHttpParam("publisher", this.filterPublisher);
		return queryParams;
	}
	
	@Override
	public void onResponseParsed(ArrayList<ResponseRecord> responses, RequestParameters queryParams) {
		if (queryParams.getAction().equals("nf")) {
			// Here we will store news
			for (int recordIx=0; recordIx<responses.size(); recordIx++) {
	        	String newsDate = responses.get(recordIx).getResponseFields()[0];
	        	String newsTitle = responses.get(recordIx).getResponseFields()[1];
	        	String newsText = responses.get(recordIx).getResponseFields()[2];
	        	String publisher = responses.get(recordIx).getResponseFields()[3];
	        	// The title shown is field 1 with a "Channel #" prefix.
	        	NewsItem item = new NewsItem(newsDate, newsText, "Channel #"+newsTitle, publisher);
	        	items.add(item);
			}
			// In dialog mode the dialog is shown again for every page that arrives.
			if (parentView == null){
				newsDialog.show();
			}
			// The adapter is created once over items; later pages and filter changes only notify
			// it, since they change the same list.
			if (newsAdapter == null) {
				newsAdapter = new NewsAdapter(senderActivity, 0, items);
	        	newsList.setAdapter(newsAdapter);
			} else {
				newsAdapter.notifyDataSetChanged();
			}
			
		} else {
			super.onResponseParsed(responses, queryParams);
		}	
	}

	/**
	 * The old rows are cleared and the paging counters reset before the request, so the filtered
	 * feed starts at page 0. The request puts the listener in the loading state, and
	 * previousTotal=0 lets the next non-empty response end it.
	 */
	private void setPublisherFilter(String publisherId){
		items.clear();
		newsAdapter.notifyDataSetChanged();
		filterPublisher = publisherId;
		scrollListener.currentPage = 0;
		scrollListener.previousTotal = 0;
		scrollListener.loading = true;
		executePrivateRequest();
	}
	
	/**
	 * Show the newsfeed, as a dialog or inside attachToParent if it is given
	 */
	public void show(Activity _senderActivity, LinearLayout attachToParent) {
		super.initialize(_senderActivity);
		// show must run before any click or key handling, because those read items and parentView,
		// which are set here.
		items = new ArrayList<NewsItem>();
		parentView = attachToParent;
		
		try{
			executeRequest("nf", true);
        }
        catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        catch(NotInitializedException e) {
            e.printStackTrace();
        }
	}
	
	@Override
	public void onItemClick(AdapterView<?> listView, View clickedView, int index, long id) {		 
		Boolean doClickEvent = true;
		// A click on the news text view counts only when no text is selected, that is, when both
		// selection ends are -1. Clicks on any other row view always count.
		if (clickedView.getId() == ResourceHelper.getResourseIdByName("id", "newsTextTextView")) {
			doClickEvent = false;
			TextView clickedTextView = (TextView)clickedView;
			
			if (clickedTextView.getSelectionStart() == -1 && clickedTextView.getSelectionEnd() == -1)
				doClickEvent = true;
		}
		// The first click on an unfiltered feed narrows it to that row's publisher. Once narrowed,
		// a click opens the publisher's page through ACTION_VIEW, with filterPublisher appended as
		// the query value.
		if (doClickEvent && filterPublisher.equals("-1")) {
			setPublisherFilter(this.items.get(index).newsPublisher);
		} else {
			if (doClickEvent) {
				Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appfeed.example/pub.php?p="+this.filterPublisher));
				senderActivity.startActivity(webIntent);
			}
		}
	}
	
	
	@Override
	public boolean onKey(View keyView, int keyCode, KeyEvent event) {
		// Back is consumed only on its first press while a filter is set. Otherwise false lets the
		// dialog or activity handle Back as usual.
		if ((keyCode==KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && !filterPublisher.equals("-1")) {
			setPublisherFilter("-1");
			return true;
		}
		return false;
	}
	
	
	@Override
	public void onClick(View clickedView) {
		Boolean doClickEvent = true;
		// Only clicks on the news text view are handled. The publisher comes from the tag that
		// getView set on that view.
		if (clickedView.getId() == ResourceHelper.getResourseIdByName("id", "newsTextTextView")) {
			doClickEvent  = false;
			TextView clickedTextView = (TextView)clickedView;
			if (clickedTextView.getSelectionStart() == -1 && clickedTextView.getSelectionEnd() == -1) {
				doClickEvent = true;
			}
			if (doClickEvent && filterPublisher.equals("-1")) {
				setPublisherFilter(clickedView.getTag().toString());
			} else{
				if (doClickEvent) {
					Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appfeed.example/pub.php?p="+this.filterPublisher));
					senderActivity.startActivity(webIntent);
				}
			}
		}
	}
}
