/*
 * Shows saved collages in a grid: it lists the files in the TreeCollageMakers/all_frame folder on
 * external storage, sorts their paths in reverse string order and hands them to ImageGridAdapter.
 * Leaving the screen shows the interstitial ad if it has loaded.
 */
package com.alvovan.treecollagephotomaker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.BaseActivity;
import unnamed.ImageGridAdapter;

@SuppressLint("NewApi")
public class MyWork extends BaseActivity {
	 ImageView backButton;
	 /**
	  * Absolute paths of the saved collage files, which the grid adapter displays; filled once in
	  * onCreate.
	  */
	 ArrayList<String> imagePaths = new ArrayList<String>();
	 GridView gridView;
	 private InterstitialAd interstitialAd;
	
	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		
		return super.onCreateView(parent, name, context, attrs);
	}

	
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		
		return super.onCreateView(name, context, attrs);
	}

	



	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_work);

		// The ad is requested at creation so it has time to load before the user leaves.
		interstitialAd = new InterstitialAd(MyWork.this);
		interstitialAd.setAdUnitId(getString(R.string.full));
		interstitialAd.loadAd(new AdRequest.Builder().build());

		AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
		    
		    
		    TextView textView = (TextView) MyWork.this
		    		.findViewById(R.id.tv_title);
		    Typeface typeface = Typeface.createFromAsset(getAssets(), "font/1,5_Lato-Regular.ttf");
		    textView.setTypeface(typeface);
		
		backButton =(ImageView)findViewById(R.id.iv_back);
		backButton.setOnClickListener(new MyWorkBackClickListener());
		
		
		// This is the folder MainActivity saves to, so each saved collage appears here.
		File dir = new File(Environment.getExternalStorageDirectory().toString()+"/TreeCollageMakers/all_frame");
        // listFiles() returns null while nothing was saved and the folder is missing.
        int fileCount = dir.listFiles() == null ? 0 : dir.listFiles().length;
        for(int i=0; i<fileCount; i++)
        {
            imagePaths.add(dir.listFiles()[i].toString());
            
        }
        
        // Files saved by MainActivity are named by timestamp in yyyy-MM-dd HH:mm:ss form, so
        // reverse string order puts the newest first.
        Collections.sort(imagePaths, Collections.reverseOrder());
        
        ImageGridAdapter adapter = new ImageGridAdapter(MyWork.this,imagePaths);
        gridView = (GridView) findViewById(R.id.grid);
        gridView.setAdapter(adapter); 
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.my_work, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
		int id = item.getItemId();
		
		
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * The back button goes through onBackPressed so it gets the same ad handling as the system
	 * back key.
	 */
	class MyWorkBackClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View arg0) {
			onBackPressed();
		}   
		
	}

    @Override
    public void onBackPressed() 
    {   
        // The activity finishes first; the ad, if loaded, then shows over whichever screen comes
        // next.
        super.onBackPressed();
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            }
    }
}
