/*
 * Shows a grid of frame thumbnails read from the app's bundled assets, along with a banner ad and
 * a preloaded interstitial ad. onCreate lists every file under the "thumb" asset folder into
 * thumbPaths and hands that list to FrameGridAdapter. Back navigation reads the shared
 * AppState.screen value to choose which screen to reopen.
 */
package com.alvovan.treecollagephotomaker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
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

import java.io.IOException;
import java.util.ArrayList;

import unnamed.AppState;
import unnamed.BaseActivity;
import unnamed.FrameGridAdapter;

@SuppressLint("NewApi")
public class PickFrmae extends BaseActivity {
	GridView gridView;
	AssetManager assets;
	ArrayList<String> thumbPaths = new ArrayList<String>();
	ImageView backButton;
	private InterstitialAd interstitialAd;

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_frmae);
		// The interstitial starts loading during creation so that it may be ready by the time the
		// user presses back.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.full));
		interstitialAd.loadAd(new AdRequest.Builder().build());
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		// Start loading the ad
		adView.loadAd(adRequest);
		// Font path
		String fontPath = "font/1,5_Lato-Regular.ttf";
		// Loading Font Face
		Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setTypeface(tf);
		gridView = (GridView) findViewById(R.id.grid);
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new BackToMainListener());
		assets = getAssets();
		// If listing the assets fails, the exception is swallowed and the grid is built from
		// whatever paths were added, possibly none.
		try {
			// Each asset name is prefixed with its folder so the adapter gets a full asset path,
			// e.g. "a.png" becomes "thumb/a.png".
			for (String content : assets.list("thumb")) {
				thumbPaths.add("thumb/" + content);
			}
		} catch (IOException e) {

		}
		FrameGridAdapter adapter = new FrameGridAdapter(
				getApplicationContext(), thumbPaths);
		gridView.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pick_frmae, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	class BackToMainListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens MainActivity on top of this screen without finishing this one.
			Intent intent = new Intent(PickFrmae.this, MainActivity.class);
			startActivity(intent);
		}

	}

	@Override
	public void onBackPressed() {
		// The ad is shown only if it has already finished loading; otherwise navigation goes ahead
		// with no ad.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
		// AppState.screen records which screen sent the user here. "Home" and "MainActivity" each
		// reopen that screen with CLEAR_TOP, so activities above it in the task are dropped. Any
		// other value starts nothing, and super still finishes this activity.
		if(AppState.screen.equals("Home"))
		{
			Intent i=new Intent(getApplicationContext(),Home.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		if(AppState.screen.equals("MainActivity"))
		{
			Intent i=new Intent(getApplicationContext(),MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		super.onBackPressed();
	}
}
