/*
 * Static helpers shared by the screens and QADownloader: paths for the download cache on external
 * storage, a persistent random device id stored there, and the wrapper layout the screens show.
 * getLayoutView reads the ad flag that BaseQuasaVioObject saves from the "in" reply and, when it
 * is set, puts a downloaded banner above the requested layout.
 */
package net.quasavio.repository;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public class QACommonLogic {
    public static String getDownloadPath()
    {
    	return Environment.getExternalStorageDirectory().toString()+"/qadownload";
    }
    
    /**
     * Keeps only the last path segment, so "images/app_banner.png" maps to "app_banner.png"; files
     * with the same name from different directories share one cache entry.
     */
    public static String getDownloadFileName(String _url)
    {
		File f = new File(_url);
    	return f.getName();	
    }
    
    public static String getLocalCacheFileName(String _url)
    {
    	return getDownloadPath() + "/" +  getDownloadFileName(_url);
    }
    
	public static void checkAndCreateCacheDirectory() {

		File new_dir = new File(getDownloadPath());
		if (!new_dir.exists()) {
			new_dir.mkdirs();
		}
	}
    
	public static String getDeviceId(Context context)
	{
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			return "NOSDCARD";
		}

		// If the file is missing, a new random UUID is written and returned even when writing
		// fails, so a later call would create a different one. An existing file gives its first
		// line, which is null for an empty file, and a read error gives "NOID".
		String fileName = getDownloadPath() + "/" + ".sender";
		String deviceId = "NOTSET";
		File f = new File(fileName);
		if (!f.exists()) 
		{
			//write new id
			checkAndCreateCacheDirectory();
			UUID uid = UUID.randomUUID();
			deviceId = uid.toString();
			FileWriter writer;
			try {
				writer = new FileWriter(f);
				writer.append(deviceId);
				writer.flush();
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else 
		{
			BufferedReader br;
			try {
				br = new BufferedReader(new FileReader(f));
				deviceId = br.readLine();
				br.close();
				return deviceId;
			} catch (IOException e) {
				Log.e("DeviceId",e.getMessage());
				return "NOID";
			}
		}
		return deviceId;
	}
	
	/**
	 * Edits the view's existing layout params, so root must already be attached to a parent or
	 * window.
	 */
	public static void stretchRoot(LinearLayout root)
	{
        android.view.ViewGroup.LayoutParams rootParams = root.getLayoutParams();
        rootParams.height = ViewGroup.LayoutParams.FILL_PARENT;
        rootParams.width = ViewGroup.LayoutParams.FILL_PARENT;
        root.setLayoutParams(rootParams);
	}
	
	public static LinearLayout getLayoutView(final Context context, String childLayoutResourceName)
	{
		//retrieve adsupported from ini
		SharedPreferences prefs = context.getSharedPreferences("quasavio_private", Context.MODE_PRIVATE);
		// Defaults to true when no "in" reply has been saved yet.
		Boolean isAdSupported = prefs.getBoolean("adsupported", true);
		
        int resourceId = ResourceHelper.getResourseIdByName("layout",childLayoutResourceName);
        
        LinearLayout root = new LinearLayout(context);
        
        if (isAdSupported) 
        {
	        ImageView logoImage = new ImageView(context);
	        QADownloader downloader = new QADownloader();
	        // The download may finish later; the callback sets the bitmap on the ImageView passed
	        // as the tag view, decoded at full size.
	        downloader.start("images/app_banner.png", new IOnQADownloaderCompleteListener() {
				public void OnDownloadComplete(String localFileName, View tagView) {
			        BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					Bitmap bm = BitmapFactory.decodeFile(localFileName, options);
					((ImageView)tagView).setImageBitmap(bm);
				}
			}, logoImage);
	        
	        root.addView(logoImage);
	        logoImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.portal-service.example/service_info.php"));
					context.startActivity(i);
				}
	        });
	        
	        // Read after addView, which gives the image default LinearLayout params to edit.
	        android.view.ViewGroup.LayoutParams params = logoImage.getLayoutParams();
	        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	        params.width = ViewGroup.LayoutParams.FILL_PARENT;
	        logoImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	        
	        logoImage.setLayoutParams(params);
	        
        }
        
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(resourceId, null);
		// The wrapper takes the inflated layout's background so the banner area matches it.
		root.setBackgroundDrawable(v.getBackground());
		
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(v);
		
		return root;
	}
}
