/*
 * onCreate shows the chosen slot's photo in a crop view locked to a square, and the save button
 * writes the crop and returns to MainActivity. When the interstitial is ready, saving waits for
 * the ad to close: the save runs from onAdClosed, which also loads a new ad. Otherwise the save
 * runs at once. Each write outcome caught here ends by starting MainActivity. Back also starts
 * MainActivity, then finishes this screen.
 */
package com.alvovan.treecollagephotomaker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.AppState;
import unnamed.BaseActivity;

/**
 * Crops the image in slot selectedIndex of AppState.selectedPaths to a fixed square and saves it as
 * PNG in the data folder. It then points the slot at the saved file and returns to MainActivity.
 */
@SuppressLint("NewApi")
public class ImageCrop extends BaseActivity {

	/**
	 * Slot index read once in onCreate. It selects both the path in AppState.selectedPaths and the
	 * output name image<index>.png.
	 */
	int selectedIndex;
	ImageView saveButton, backButton;
	CropImageView cropView;
	SharedPreferences preferences;
	/**
	 * Replaced by loadInterstitialAd each time that method runs, so a listener set on an earlier
	 * instance does not carry over.
	 */
	InterstitialAd interstitialAd;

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
		setContentView(R.layout.activity_image_crop);

		loadInterstitialAd();
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"font/1,5_Lato-Regular.ttf");
		titleView.setTypeface(typeface);
		saveButton = (ImageView) findViewById(R.id.save_image);
		backButton = (ImageView) findViewById(R.id.iv_back);
		cropView = (CropImageView) findViewById(R.id.CropImageView);
		cropView.setGuidelines(2);
		preferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);

		// The slot comes from "selected_imageview_id" in "MyPref", defaulting to 0. It must be a
		// valid index into AppState.selectedPaths, or get() throws.
		selectedIndex = preferences.getInt("selected_imageview_id", 0);

		File file = new File(AppState.selectedPaths.get(selectedIndex));
		// A missing file leaves the crop view without an image.
		if (file.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(AppState.selectedPaths
					.get(selectedIndex));
			cropView.setImageBitmap(bmp);
		}
		backButton.setOnClickListener(new BackClickListener());
		cropView.setFixedAspectRatio(true);
		// Equal sides, with the fixed ratio turned on, lock the crop box to a square.
		cropView.setAspectRatio(4, 4);
		saveButton.setOnClickListener(new SaveClickListener());

	}

	class SaveClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (interstitialAd.isLoaded()) {
				
				// The listener is attached at click time to the current instance, so the save
				// waits until the user closes the ad.
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						// A new ad is requested before saving. The new instance has no listener,
						// so the next save click that finds it loaded attaches one again.
						loadInterstitialAd();
						Bitmap bitmap = cropView.getCroppedImage();

						// For slot 2 this is TreeCollageMakers/data/image2.png under external
						// storage, the folder Home creates and empties.
						File file = new File(Environment
								.getExternalStorageDirectory().toString()
								+ "/TreeCollageMakers/data", "image"
								+ selectedIndex + ".png");

						try {

							FileOutputStream fostream = new FileOutputStream(
									file);
							// If compress throws, the inner catch closes the stream; if that close
							// also throws, the outer catch still starts MainActivity.
							try {

								bitmap.compress(Bitmap.CompressFormat.PNG, 100,
										fostream);
								fostream.close();
								// The slot path is replaced only once the write succeeded, so a
								// failed write keeps the slot's photo.
								AppState.selectedPaths.set(selectedIndex, file
										.getAbsolutePath());
							} catch (Exception e) {
								e.printStackTrace();
								fostream.close();

								Intent i = new Intent(
										getApplicationContext(),
										MainActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(i);
								return;

							}

						} catch (Exception e) {
							e.printStackTrace();

							Intent i = new Intent(
									getApplicationContext(),
									MainActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
							return;

						}

						// This is reached only when the write succeeded.
						Intent i = new Intent(
								getApplicationContext(),
								MainActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);

					}
				});
				interstitialAd.show();
				
			} else {
				 
	              
				// These are the same save steps as in onAdClosed, run at once because no ad is
				// ready. A change to one copy belongs in the other too.
				Bitmap bitmap = cropView.getCroppedImage();

				File file = new File(Environment
						.getExternalStorageDirectory().toString()
						+ "/TreeCollageMakers/data", "image"
						+ selectedIndex + ".png");

				try {

					FileOutputStream fostream = new FileOutputStream(
							file);
					try {

						bitmap.compress(Bitmap.CompressFormat.PNG, 100,
								fostream);
						fostream.close();
						AppState.selectedPaths.set(selectedIndex, file
								.getAbsolutePath());
					} catch (Exception e) {
						e.printStackTrace();
						fostream.close();

						Intent i = new Intent(
								getApplicationContext(),
								MainActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
						return;

					}

				} catch (Exception e) {
					e.printStackTrace();

					Intent i = new Intent(
							getApplicationContext(),
							MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					return;

				}

				Intent i = new Intent(
						getApplicationContext(),
						MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);

			}
			
		}
	}
	class BackClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			onBackPressed();

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.image_crop, menu);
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

	@Override
	public void onBackPressed() {
		// Back returns to MainActivity without writing anything, so the slot keeps its current
		// path.
		Intent i = new Intent(this.getApplicationContext(), MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);

		super.onBackPressed();
	}
	/**
	 * Each call builds a fresh InterstitialAd and starts loading it. The click handler checks
	 * isLoaded() before deciding whether to wait for the ad.
	 */
	public void loadInterstitialAd() {
		 interstitialAd = new InterstitialAd(ImageCrop.this);
		    interstitialAd.setAdUnitId(getString(R.string.full));

		    AdRequest adRequest = new AdRequest.Builder().build();
		    interstitialAd.loadAd(adRequest);
		 }
}
