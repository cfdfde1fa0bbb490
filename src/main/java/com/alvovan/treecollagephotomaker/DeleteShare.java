/*
 * Previews one saved image and lets the user delete or share it. onCreate reads
 * AppState.currentImagePath once into imageFile, and the delete and share listeners then act on
 * that file. Delete asks for confirmation in a dialog, removes the file and leaves through
 * onBackPressed; share hands the file to a system chooser. Delete, share and back each show the
 * interstitial first if it has finished loading. Back then picks Home, MyWork or neither from the
 * AppState.screen string before finishing this activity.
 */
package com.alvovan.treecollagephotomaker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

import unnamed.AppState;
import unnamed.BaseActivity;

/**
 * Shows the image at AppState.currentImagePath with delete and share actions. Where back leads
 * depends on AppState.screen.
 */
@SuppressLint("NewApi")
public class DeleteShare extends BaseActivity {
	ImageView previewImage, deleteButton, shareButton, backButton;
	/**
	 * Set in onCreate from AppState.currentImagePath. Both listeners use this same File, so a
	 * later change to AppState does not reach them.
	 */
	File imageFile;
	/**
	 * Loaded once in onCreate and not reloaded in this class. Delete, share and back show it only
	 * if isLoaded() is true at that moment.
	 */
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
		setContentView(R.layout.activity_delete_share);
		interstitialAd = new InterstitialAd(DeleteShare.this);
		interstitialAd.setAdUnitId(getString(R.string.full));
	    interstitialAd.loadAd(new AdRequest.Builder().build());
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"font/1,5_Lato-Regular.ttf");
		titleView.setTypeface(typeface);
		previewImage = (ImageView) findViewById(R.id.iv1);
		deleteButton = (ImageView) findViewById(R.id.btn_delete);
		shareButton = (ImageView) findViewById(R.id.btn_share);
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new BackClickListener());
		imageFile = new File(AppState.currentImagePath);

		// A missing file leaves the preview empty, and a decode exception is swallowed, so the
		// screen still opens with working buttons.
		try {
			if (imageFile.exists()) {
				Bitmap bmp = BitmapFactory.decodeFile(imageFile
						.getAbsolutePath());
				previewImage.setImageBitmap(bmp);
			}
		} catch (Exception e) {
		}

		deleteButton.setOnClickListener(new DeleteClickListener());
		shareButton.setOnClickListener(new ShareClickListener());

	}
	class DeleteClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				 if (interstitialAd.isLoaded()) {
	                    
	                    interstitialAd.show();
	                }
				// The dialog only confirms. Nothing is deleted until the yes button is pressed,
				// and cancel just dismisses the dialog.
				final Dialog dialog = new Dialog(DeleteShare.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_alert_dialog);
				dialog.setTitle("Pick Background Image");
				Button cancelButton = (Button) dialog.findViewById(R.id.no);
				Button yes = (Button)dialog.findViewById(R.id.yes);

				yes.setOnClickListener(new OnClickListener() {
					// Scan results are ignored; this callback is only the listener argument that
					// scanFile takes.
					class DeleteShareScanCallback implements
					MediaScannerConnection.OnScanCompletedListener {

				@Override
				public void onScanCompleted(String path, Uri url) {
				}
			}
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						try {
							// If the file is already gone, the tap only dismisses the dialog and
							// the screen stays open.
							if (imageFile.exists()) {
								// The scan request and the broadcast are both issued while the
								// file still exists, before delete runs.
								MediaScannerConnection.scanFile(
										getApplicationContext(),
										new String[] { imageFile
												.getAbsolutePath() }, null,
										new DeleteShareScanCallback());
								sendBroadcast(new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
										Uri.fromFile(imageFile)));
								
								// Only the toast depends on delete succeeding; onBackPressed runs
								// either way.
								if (imageFile.delete())

								{
									Toast toast = Toast
											.makeText(getApplicationContext(),
													"Image successfully Deleted",
													Toast.LENGTH_SHORT);
									toast.show();
								}
								onBackPressed();
							}
						} catch (Exception e) {
						}

					}
				});

				cancelButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				
				dialog.show();

			} catch (Exception e) {
			}
		}
	}

	class BackClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}

	class ShareClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			 if (interstitialAd.isLoaded()) {
                 
                 interstitialAd.show();
             }
			// The MIME type is fixed to image/jpeg, and the stream extra is a file Uri built from
			// imageFile.
			Intent share = new Intent(Intent.ACTION_SEND);
			Uri screenshotUri = Uri.fromFile(imageFile);
			share.setType("image/jpeg");
			share.putExtra(Intent.EXTRA_STREAM, screenshotUri);
			startActivity(Intent.createChooser(share,
					"Share image using"));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.delete_share, menu);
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
		 if (interstitialAd.isLoaded()) {
             
             interstitialAd.show();
         }
		// The two checks are independent, but the string can match only one of them, so at most
		// one screen starts. For any other value, such as the empty string Home sets, only
		// super.onBackPressed runs.
		if (AppState.screen.equals("DeleteShare")) {
			Intent i = new Intent(this.getApplicationContext(), Home.class);
			// CLEAR_TOP removes activities stacked above an existing Home instance in the task.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
		if (AppState.screen.equals("MyWork")) {
			Intent i = new Intent(this.getApplicationContext(), MyWork.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
		// Called after either start, so this screen is finished through the base class.
		super.onBackPressed();
	}
}
