/*
 * Serves as the start screen. It lists the thumb asset images in a grid, resets the shared
 * AppState selection and the ten static frame matrices, and prepares the TreeCollageMakers folders
 * on external storage, emptying the data folder. Buttons lead to PickFrmae or MyWork. The settings
 * button opens a popup of store, share, more-apps and privacy links, each acting only when
 * NetworkUtils reports a connection. getFrameMatrix and setFrameMatrix give other screens static
 * access to the matrices by slot index 0 to 9, and back finishes this activity without starting
 * another.
 */
package com.alvovan.treecollagephotomaker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.AppState;
import unnamed.BaseActivity;
import unnamed.FrameGridAdapter;
import unnamed.NetworkUtils;
import unnamed.PopupMenuHelper;

@SuppressLint("NewApi")
public class Home extends BaseActivity {
	ImageView selectFrameButton, myCreationButton, settingButton;
	/**
	 * Ten static per-slot matrices, shared across screens through getFrameMatrix and
	 * setFrameMatrix; onCreate resets all ten.
	 */
	public static Matrix frameMatrix0 = new Matrix();
	public static Matrix frameMatrix1 = new Matrix();
	public static Matrix frameMatrix2 = new Matrix();
	public static Matrix frameMatrix3 = new Matrix();
	public static Matrix frameMatrix4 = new Matrix();
	public static Matrix frameMatrix5 = new Matrix();
	public static Matrix frameMatrix6 = new Matrix();
	public static Matrix frameMatrix7 = new Matrix();
	public static Matrix frameMatrix8 = new Matrix();
	public static Matrix frameMatrix9 = new Matrix();
	/**
	 * Loaded once in onCreate. Both navigation buttons show it after starting the next screen, if
	 * it has loaded.
	 */
	private InterstitialAd interstitialAd;
	private GridView gridView;
	
	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}
	
	class HomeScanCallback implements
	MediaScannerConnection.OnScanCompletedListener {

@Override
public void onScanCompleted(String path, Uri url) {
}
}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		gridView = (GridView) findViewById(R.id.gv);
		
		// The same thumb/ asset paths that PickFrmae lists.
		ArrayList<String> thumbPaths = new ArrayList<String>();
		// If listing the assets throws, the grid gets an empty list and the screen still opens.
		try {
			for (String content : getAssets().list("thumb")) {
				thumbPaths.add("thumb/" + content);
			}
		} catch (IOException e) {
		}
		gridView.setAdapter(new FrameGridAdapter(this, thumbPaths));
		
	
		selectFrameButton = (ImageView) findViewById(R.id.select_frame);
		myCreationButton = (ImageView) findViewById(R.id.my_creation);
		interstitialAd = new InterstitialAd(Home.this);
        interstitialAd.setAdUnitId(getString(R.string.full));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// Clears the selection lists, the chosen frame, the current image path and the screen
		// string, so later screens start from empty state.
		AppState.pending.clear();
		AppState.selectedPaths.clear();
		AppState.selectionStates.clear();
		AppState.selectedFrame = null;
		AppState.currentImagePath = "";
		AppState.screen = "";
		AppState.selectedImageId = 0;
		// reset() changes the Matrix objects currently held, so a matrix handed in earlier through
		// setFrameMatrix is also reset in place for its caller.
		frameMatrix0.reset();
		frameMatrix1.reset();
		frameMatrix2.reset();
		frameMatrix3.reset();
		frameMatrix4.reset();
		frameMatrix5.reset();
		frameMatrix6.reset();
		frameMatrix7.reset();
		frameMatrix8.reset();
		frameMatrix9.reset();

		// mkdirs also creates missing parent folders. Existing folders keep their contents, except
		// data, which is emptied below.
		File file = new File(Environment.getExternalStorageDirectory()
				.toString() + "/TreeCollageMakers");
		if (!file.exists()) {
			file.mkdirs();
		}
		File frameFile = new File(Environment.getExternalStorageDirectory()
				+ "/TreeCollageMakers" + "/all_frame");
		if (!frameFile.exists()) {
			frameFile.mkdirs();
		}

		File dataFile = new File(Environment.getExternalStorageDirectory()
				+ "/TreeCollageMakers" + "/data");
		if (!dataFile.exists()) {
			dataFile.mkdirs();
		}
		// ImageCrop writes per-slot crops (image<index>.png) into this folder. The folder is
		// emptied each time Home is created.
		// list once, since deleting shrinks later listings
		File[] dataFiles = dataFile.listFiles();
		// listFiles() returns null when the folder cannot be listed; then there is nothing to empty.
		int dataFileCount = dataFiles == null ? 0 : dataFiles.length;
		for (int j = 0; j < dataFileCount; j++) {
			File photoFile1 = new File(dataFiles[j].toString());
			if (photoFile1.exists()) {
				photoFile1.delete();
			}
			// A scan is requested for each path after its delete, and HomeScanCallback ignores the
			// result.
			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { photoFile1.getAbsolutePath() }, null,
					new HomeScanCallback());

		}
		selectFrameButton.setOnClickListener(new PickFrameClickListener());
		myCreationButton.setOnClickListener(new MyWorkClickListener());
		settingButton = (ImageView) findViewById(R.id.setting);
		settingButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				PopupMenuHelper pop = new PopupMenuHelper(Home.this,
						settingButton);
				pop.getInflater().inflate(R.menu.main, pop.getMenu());
				pop.setOnMenuItemSelectedListener(new PopupMenuHelper.OnMenuItemSelectedListener() {
					@Override
					public boolean onMenuItemSelected(MenuItem item) {
						// Every item returns true whether or not it was handled. With no
						// connection, a tap does nothing.
						switch (item.getItemId()) {
						case R.id.action_rateus:
							if (NetworkUtils.isConnected(Home.this)) {
								final String appPackageName = getPackageName();
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id="
												+ appPackageName)));
							}
							break;
						case R.id.action_tellus:
							if (NetworkUtils.isConnected(Home.this)) {
								try {
									// The subject is the app name, and the text is a store link
									// built from getPackageName().
									Intent sharingIntent = new Intent(
											Intent.ACTION_SEND);
									sharingIntent.setType("text/plain");
									String shareBody = " Download App from https://play.google.com/store/apps/details?id="
											+ getPackageName();
									sharingIntent
											.putExtra(
													android.content.Intent.EXTRA_SUBJECT,
													getResources().getString(
															R.string.app_name));
									sharingIntent
											.putExtra(
													android.content.Intent.EXTRA_TEXT,
													shareBody);
									startActivity(Intent.createChooser(
											sharingIntent, "Share Application"));
								} catch (Exception e) {
								}
							}
							break;
						case R.id.action_more:
							if (NetworkUtils.isConnected(Home.this)) {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse(getResources().getString(R.string.moreurl))));
							}
							break;
						case R.id.privacy_policy:
							if (NetworkUtils.isConnected(Home.this)) {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse(getResources().getString(R.string.PRIVACYPOLICY))));
								

							}
							break;

						}
						return true;
					}

				});
				pop.show();
			}
		});

	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.home, menu);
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

	class PickFrameClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The selection lists are cleared again here so PickFrmae starts with none. The screen
			// string is set to "Home" before the next screen starts.
			AppState.pending.clear();
			AppState.selectedPaths.clear();
			AppState.selectionStates.clear();
			AppState.screen = "Home";
			Intent i = new Intent(getApplicationContext(), PickFrmae.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			// The ad is shown only after startActivity has been called, and only if it has loaded.
			if(interstitialAd.isLoaded())
			{
				interstitialAd.show();
			}
		}

	}

	class MyWorkClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(getApplicationContext(), MyWork.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			if(interstitialAd.isLoaded())
			{
				interstitialAd.show();
			}
		}
	}

	/**
	 * Returns the stored object itself, so changes the caller makes alter that slot's matrix. An
	 * index outside 0 to 9 gets a fresh identity Matrix that is not stored.
	 */
	public static Matrix getFrameMatrix(int imageIndex) {
		Matrix matrix = new Matrix();
		switch (imageIndex) {
		case 0:
			matrix = frameMatrix0;
			break;
		case 1:
			matrix = frameMatrix1;
			break;
		case 2:
			matrix = frameMatrix2;
			break;
		case 3:
			matrix = frameMatrix3;
			break;
		case 4:
			matrix = frameMatrix4;
			break;
		case 5:
			matrix = frameMatrix5;
			break;
		case 6:
			matrix = frameMatrix6;
			break;
		case 7:
			matrix = frameMatrix7;
			break;
		case 8:
			matrix = frameMatrix8;
			break;
		case 9:
			matrix = frameMatrix9;
			break;
		}
		return matrix;
	}

	/**
	 * Stores the reference, not a copy, so later changes to mat show through getFrameMatrix.
	 * Indexes outside 0 to 9 are ignored.
	 */
	public static void setFrameMatrix(int imageIndex, Matrix mat) {
		switch (imageIndex) {
		case 0:
			frameMatrix0 = mat;
			break;
		case 1:
			frameMatrix1 = mat;
			break;
		case 2:
			frameMatrix2 = mat;
			break;
		case 3:
			frameMatrix3 = mat;
			break;
		case 4:
			frameMatrix4 = mat;
			break;
		case 5:
			frameMatrix5 = mat;
			break;
		case 6:
			frameMatrix6 = mat;
			break;
		case 7:
			frameMatrix7 = mat;
			break;
		case 8:
			frameMatrix8 = mat;
			break;
		case 9:
			frameMatrix9 = mat;
			break;
		}

	}
	/**
	 * Finishes without the super call; no other screen is started here.
	 */
	@Override
	public void onBackPressed() {
		finish();
		
	}
}
