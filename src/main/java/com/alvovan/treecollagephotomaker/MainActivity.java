/*
 * Builds the collage editor: it reads slot rectangles for the chosen frame from the layout JSON
 * asset, places one scaled photo ImageView per slot under a full-width frame overlay, and puts
 * invisible template views on top whose backgrounds act as selection borders. The selected slot
 * index is kept in shared preferences under "selected_imageview_id", with -1 meaning none.
 * ImageTouchListener sets it, ResetSelectionTouchListener clears it and the crop button reads it.
 * Each slot's image matrix is read from Home and written back to it by slot index, so drag, pinch
 * and rotate edits carry across screens. Saving renders the whole FrameLayout to a PNG and opens
 * DeleteShare.
 */
package com.alvovan.treecollagephotomaker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.BaseActivity;

@SuppressLint("NewApi")
public class MainActivity extends BaseActivity {
	FrameLayout frameLayout;
	ImageView frameImage;
	int y;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	String jsonText;
	JSONArray frameArray;
	AssetManager assets;
	GestureDetector gestureDetector;
	/**
	 * After onCreate this equals the display width from getSize (1242 design units scaled by
	 * width/1242), used as the vertical scale for slot sizes.
	 */
	int heightScale;
	/**
	 * Holds 1200*width/1242, for example 1043 on a 1080-pixel display, used as the horizontal
	 * scale for slot sizes.
	 */
	int widthScale;
	
	ImageView pickImageButton;
	ImageView frameButton;
	ImageView cropButton;
	ImageView saveButton;
	ImageView backButton;
	/**
	 * Slot index last touched, read back from preferences; it picks which Home matrix a gesture
	 * reads and writes.
	 */
	int selectedIndex;
	long timer3 = 0L;
	private float angle = 0;

	/**
	 * Number of slots in the current frame's JSON array; the loops over frameImages and
	 * templateImages run to this count.
	 */
	int slotCount = 0;
	/**
	 * Finger positions captured when the second pointer goes down; a non-null value lets a
	 * two-finger move apply rotation.
	 */
	private float[] init = null;
	private Matrix currentMatrix = new Matrix();
	private Matrix new_position = new Matrix();
	private PointF mid = new PointF();
	// 0 = none, 1 = drag, 2 = zoom
	private int mode = 0;
	/**
	 * Finger angle in degrees when the second pointer went down; rotation during a move is
	 * measured from it.
	 */
	private float rotation = 0;
	/**
	 * Finger spacing when the second pointer went down, used as the denominator of the pinch
	 * scale.
	 */
	private float distance = 1f;
	/**
	 * Matrix snapshot taken when a gesture starts; every move rebuilds from it, so offsets and
	 * scales do not pile up from event to event.
	 */
	private Matrix savedMatrix = new Matrix();
	DisplayMetrics displayMetrics;
	/**
	 * Position of the first finger at ACTION_DOWN; drag offsets are measured from it.
	 */
	private PointF start = new PointF();
	public static Bitmap sharedBitmap = null;
	public static String sharedPath = null;
	/**
	 * Photo views, one per slot, whose id equals their array index; touch handling relies on that
	 * to find the view and its matrix.
	 */
	ImageView[] frameImages;
	/**
	 * Overlay views at the same positions as the slots; only their background border shows, and it
	 * marks the selected slot.
	 */
	ImageView[] templateImages;
	int screenHeight;
	int screenWidth;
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
		setContentView(R.layout.activity_main);

		// Look up the AdView as a resource and load a request.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());

		interstitialAd = new InterstitialAd(MainActivity.this);
		interstitialAd.setAdUnitId(getString(R.string.full));
		interstitialAd.loadAd(new AdRequest.Builder().build());


		
		
		// Cleared first so the per-slot path list is rebuilt from scratch below, with one entry
		// per slot.
		AppState.slotImagePaths.clear();
		
		TextView textView = (TextView) MainActivity.this
		    		.findViewById(R.id.tv_title);
		    Typeface typeface = Typeface.createFromAsset(getAssets(), "font/1,5_Lato-Regular.ttf");
		    textView.setTypeface(typeface);
		    
		    Display display = getWindowManager().getDefaultDisplay();
		    Point size = new Point();
		    display.getSize(size);
		    int width = size.x;
		    int height = size.y;
		

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		screenHeight = displayMetrics.heightPixels;
		 screenWidth = displayMetrics.widthPixels;
	
		

		// design size of the layout, scaled to the screen width below
		heightScale = 1242;
		widthScale = 1200;

		// 1242 is the design width of the layout; heightScale ends up exactly equal to width, for
		// example 1080 on a 1080-pixel display.
		heightScale = heightScale * width / 1242;
		// With integer division, 1200*1080/1242 gives 1043.
		widthScale = widthScale * width / 1242;

		assets = getAssets();
		frameLayout = (FrameLayout) findViewById(R.id.frame_layout);

		/* Frame Image */
		frameImage = new ImageView(this);
		prefs = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// The screen starts with no slot selected, so crop refuses until a slot is touched.
		prefsEditor.putInt("selected_imageview_id", -1);
		prefsEditor.commit();

		gestureDetector = new GestureDetector(getApplicationContext(),
				new GestureHandler());

		if (!prefs.getString("frame", "frame1").isEmpty()) {
			int position = prefs.getInt("frame_pos", 0);
			InputStream is;
			try {
				is = assets.open("frame/" + assets.list("frame")[position]);

				Bitmap bitmap = BitmapFactory.decodeStream(is);
				Bitmap resizeBmp = Bitmap.createScaledBitmap(bitmap,
				
				        width,
				        width, false);
				frameImage.setImageBitmap(resizeBmp);
				is.close();
			} catch (IOException e) {
			}
		}
		try {
			InputStream is = assets.open("an_layout.json");
			// available() is taken as the whole asset length, so the file is read in one call.
			int length = is.available();
			byte[] buffer = new byte[length];
			is.read(buffer);
			is.close();
			jsonText = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (jsonText.isEmpty()) {
			Toast.makeText(getApplicationContext(), "null", Toast.LENGTH_SHORT)
					.show();
		} else {
			JSONObject obj = null;
			try {
				obj = new JSONObject(jsonText);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!prefs.getString("frame", "frame1").isEmpty()) {
				try {
					// The "frame" preference names the key of the slot array in the JSON and
					// defaults to "frame1"; each element gives x, y, w and h in 1242-unit design
					// coordinates.
					frameArray = obj.getJSONArray(prefs.getString("frame",
							"frame1"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
			frameImages = new ImageView[frameArray.length()];
			
			JSONObject obj2 = null;
			slotCount = frameArray.length();

			// The slot count is also stored in preferences under "json_length".
			prefsEditor.putInt("json_length", slotCount);
			prefsEditor.commit();
			
			// If no photos have been picked yet, the picker opens and the slot views are not built
			// in this pass.
			if(AppState.selectedPaths.size()==0){
				Intent intent = new Intent(getApplicationContext(), PickImagesForFrame.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
					
			}
			
			else
			{
				
				for(int z=0; z<slotCount; z++)
	            {
	                
					// Each slot first gets the "no image" placeholder, which the crop button
					// checks for with endsWith.
					AppState.slotImagePaths.add("no image");

	            }
				for(int z=0; z<AppState.selectedPaths.size(); z++)
	            {
	                
	            try{
					// Selected path z fills slot z; if more paths than slots were picked, set
					// throws for the extras and the catch drops them.
					AppState.slotImagePaths.set(z, AppState.selectedPaths.get(z));

	            }catch(Exception e){
	            	
	            }

	            }               
				

				for (int i = 0; i < frameArray.length(); i++) {
					
					try {
						obj2 = frameArray.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					frameImages[i] = new ImageView(this);
					// The id also serves as the slot index for ImageTouchListener and as the
					// stored preference value.
					frameImages[i].setId(i);
					frameImages[i].setScaleType(ImageView.ScaleType.MATRIX);
					// The placeholder string names no existing file, so empty slots take the
					// add-image drawable instead of a decoded photo.
					boolean isExists = new File(AppState.slotImagePaths.get(i)).exists();
					if(isExists){
						try {
							// Slot size is the JSON size scaled by the scale field over 1242: a w
							// of 600 on a 1080-pixel display gives 1043*600/1242 = 503 pixels.
							frameImages[i].setImageBitmap(Bitmap
									.createScaledBitmap(
											BitmapFactory.decodeFile(AppState.slotImagePaths.get(i)),
											
											widthScale * obj2.getInt("w") / 1242,
											heightScale * obj2.getInt("h") / 1242,
									
											false));
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					else
					{
					try {
						frameImages[i].setImageBitmap(Bitmap
								.createScaledBitmap(
										BitmapFactory.decodeResource(
												getResources(),
												R.drawable.addimagenew),
										
										widthScale * obj2.getInt("w") / 1242,
										heightScale * obj2.getInt("h") / 1242,
										false));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					}
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);

					try {
						// Both margins scale by screenWidth so the layout keeps its proportions; x
						// = 621 on a 1080-pixel width gives a 540-pixel margin.
						params.leftMargin = frameImage.getLeft()
								+ (obj2.getInt("x") * screenWidth / 1242);

					} catch (JSONException e) {		
						e.printStackTrace();
					}

					try {
						params.topMargin = frameImage.getTop()
								+ (obj2.getInt("y") * screenWidth / 1242);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					frameImages[i].setLayoutParams(params);
					// Restores the slot's stored matrix so earlier pan, zoom and rotation survive
					// a rebuild of this screen.
					frameImages[i].setImageMatrix(Home.getFrameMatrix(i));
					frameLayout.addView(frameImages[i]);
					// One zero drag offset per slot, later overwritten by ImageTouchListener at
					// the slot's index.
					AppState.offsetsX.add(0f);
					AppState.offsetsY.add(0f);
					frameImages[i]
							.setOnTouchListener(new ImageTouchListener());
				}	
			
			
		
		}

		}
		pickImageButton = (ImageView) findViewById(R.id.iv_pick_image);
		frameButton = (ImageView) findViewById(R.id.iv_frame);
		cropButton = (ImageView) findViewById(R.id.iv_crop);
		saveButton = (ImageView) findViewById(R.id.iv_save);
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new BackClickListener());
		saveButton.setOnClickListener(new SaveClickListener());
		cropButton.setOnClickListener(new CropClickListener());
		frameButton.setOnClickListener(new FrameClickListener());
		/* Setting Frame Image */
		frameLayout.addView(frameImage);
		frameImage.setOnTouchListener(new ResetSelectionTouchListener());
		pickImageButton.setOnClickListener(new PickImageClickListener());

		if (jsonText.isEmpty()) {
			Toast.makeText(getApplicationContext(), "null", Toast.LENGTH_SHORT)
					.show();
		} else {
			try {
				JSONObject obj = new JSONObject(jsonText);
				JSONObject obj2 = null;
				if (!prefs.getString("frame", "frame1").isEmpty()) {
					frameArray = obj.getJSONArray(prefs.getString("frame",
							"frame1"));
				}
				// A second pass over the same JSON builds the overlay views; because they are
				// added last, they sit above the frame.
				templateImages = new ImageView[frameArray.length()];
				for (int i = 0; i < frameArray.length(); i++) {
					obj2 = frameArray.getJSONObject(i);
					templateImages[i] = new ImageView(this);
					templateImages[i].setId(i);
				
					templateImages[i]
							.setImageBitmap(Bitmap
									.createScaledBitmap(
											BitmapFactory
													.decodeResource(
															getResources(),
															R.drawable.addimagenew),
											widthScale * obj2.getInt("w")
													/ 1242, heightScale
													* obj2.getInt("h") / 1242,
											false));
				
					// ImageView.setAlpha(int) sets only the image alpha, so the placeholder bitmap
					// is hidden while the background border still draws.
					templateImages[i].setAlpha(0);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);
					// Uses the same margin formula as the slot views so each border lines up with
					// its slot.
					params.leftMargin = frameImage.getLeft()
							+ (obj2.getInt("x") * screenWidth / 1242);
					params.topMargin = frameImage.getTop()
							+ (obj2.getInt("y") * screenWidth / 1242);
							
					templateImages[i].setLayoutParams(params);
					frameLayout.addView(templateImages[i]);			
				}
			} catch (JSONException e) {
				Toast.makeText(getApplicationContext(),
						"Json parsing error: " + e.getMessage(),
						Toast.LENGTH_LONG).show();

			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		getMenuInflater().inflate(R.menu.main, menu);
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
	 * Euclidean distance between the first two pointers; fingers at (0,0) and (30,40) give 50.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Stores the halfway point of the first two pointers in point, which serves as the pivot for
	 * pinch scaling.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Angle in degrees, from -180 to 180 via atan2, of the line from pointer 1 to pointer 0.
	 */
	private float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			onBackPressed();
		}

	}

	class PickImageClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			AppState.screen = "MainActivity";
			Intent intent = new Intent(getApplicationContext(),
					PickImagesForFrame.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
			// The interstitial shows only if it has finished loading; otherwise the picker opens
			// without it.
			if (interstitialAd.isLoaded()) {
			interstitialAd.show();
			}
		}

	}

	class FrameClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			AppState.screen = "MainActivity";
			
			// Resets the frame key to "frame1" before opening the frame chooser.
			prefsEditor.putString("frame", "frame1");
			prefsEditor.commit();
			Intent intent = new Intent(getApplicationContext(), PickFrmae.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity(intent);
			
			
			if (interstitialAd.isLoaded()) {
			interstitialAd.show();
			}
		}

	}

	class CropClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}

			// A negative id means no slot is selected; 0 is only the fallback if the key were
			// missing.
			if (prefs.getInt("selected_imageview_id", 0) < 0) {
				Toast.makeText(getApplicationContext(), "Please Touch on Image",
						Toast.LENGTH_SHORT).show();
			}

			else if((AppState.slotImagePaths.get(prefs.getInt("selected_imageview_id", 0)).endsWith("no image")))
			{
				Toast.makeText(getApplicationContext(), "Add Image",
						Toast.LENGTH_SHORT).show();
			}


			else {
				Intent intent = new Intent(getApplicationContext(),
						ImageCrop.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

		}

	}

	class SaveClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
			// Every template gets the unselected border before capture, so the selected-slot
			// highlight does not appear in the saved image.
			for (int i = 0; i < slotCount; i++) {
				templateImages[i].setBackgroundResource(R.drawable.image_border1);				
			}
			AppState.screen="DeleteShare";
			frameLayout.setDrawingCacheEnabled(true);
			frameLayout.buildDrawingCache();
			// The drawing cache renders the FrameLayout as laid out, including photos, frame and
			// template borders, into one bitmap.
			Bitmap bitmap = frameLayout.getDrawingCache();
			File myDir  = new File(Environment.getExternalStorageDirectory().toString()+"//TreeCollageMakers/all_frame");	
			myDir.mkdirs();
			Calendar c = Calendar.getInstance();
			System.out.println("Current time => " + c.getTime());

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String formattedDate = df.format(c.getTime());
		     // The file name is the current time in yyyy-MM-dd HH:mm:ss form, so later saves sort
		     // after earlier ones as strings.
		     File file = new File(myDir, formattedDate+".png");
			
			
			// The path is recorded before the write, so it is set even if the write then fails.
			AppState.currentImagePath=file.getAbsolutePath();
		try {
		   FileOutputStream fOut = new FileOutputStream(file);
		   try {
		   // PNG is lossless, so the quality argument of 100 has no effect.
		   bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		   fOut.close();
		   }catch(Exception e){
			   e.printStackTrace();
			   fOut.close();
				Toast.makeText(getApplicationContext(), "Image not saved",
						Toast.LENGTH_SHORT).show();
				return;

		   }
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Image not saved",
					Toast.LENGTH_SHORT).show();
			return;

		 }
			// The scan is requested once the file is written.
			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { file.getAbsolutePath() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
							}
			});
			
			// Besides the scanner connection, this broadcast also asks the media store to index
			// the new file.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					   Uri.fromFile(file)));
		
			// Reached only when the write succeeded.
			Intent intent2 = new Intent(getApplicationContext(),
					DeleteShare.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent2);

		}

	}

	/**
	 * Clears the selection and resets every border whenever the frame overlay is touched.
	 * Returning false lets the touch go on to the slot view beneath, whose listener selects it
	 * again, so a touch outside all slots leaves nothing selected.
	 */
	class ResetSelectionTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			prefsEditor.putInt("selected_imageview_id", -1);
			prefsEditor.commit();
			for (int i = 0; i < slotCount; i++) {
				templateImages[i]
						.setBackgroundResource(R.drawable.image_border1);
				
			}
			return false;
		}

		}

	/**
	 * Handles touches on one slot: it marks the slot selected, highlights its template, and turns
	 * one finger into a drag and two fingers into pinch scaling plus rotation, writing the
	 * resulting matrix to Home and to the view on every event.
	 */
	class ImageTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// The event goes to the detector first so a double tap on a slot opens the picker.
			gestureDetector.onTouchEvent(event);
			prefsEditor.putInt("selected_imageview_id", v.getId());
			prefsEditor.commit();
			// Read back from preferences, this gives the same value as v.getId().
			selectedIndex = prefs.getInt("selected_imageview_id", 0);
		
			for (int i = 0; i < slotCount; i++) {
				if (frameImages[i].getId() == v.getId()) {
					
					templateImages[i]
							.setBackgroundResource(R.drawable.imageview_border);
				} else {
				
				
					templateImages[i]
							.setBackgroundResource(R.drawable.image_border1);
				}
			}

			ImageView view = frameImages[v.getId()];
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				// The gesture starts from the slot's stored matrix, and savedMatrix becomes the
				// base every move rebuilds from.
				currentMatrix = Home.getFrameMatrix(selectedIndex);
				savedMatrix.set(currentMatrix);
				start.set(event.getX(), event.getY());
				mode = 1;
				init = null;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				distance = spacing(event);
				// A spacing of 10 pixels or less is ignored, because nearly coincident fingers
				// would make the scale ratio blow up.
				if (distance > 10f) {
					savedMatrix.set(currentMatrix);
					midPoint(mid, event);
					mode = 2;
				}
				// Finger positions and angle are captured even when zoom mode was not entered.
				init = new float[4];
				init[0] = event.getX(0);
				init[1] = event.getX(1);

				init[2] = event.getY(0);
				init[3] = event.getY(1);
				rotation = rotation(event);

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any finger ends the gesture, and the matrix written below stays as it
				// is.
				mode = 0;
				init = null;
				break;
			case MotionEvent.ACTION_MOVE:

				if (mode == 2) {
					float newDistance = spacing(event);
					if (newDistance > 10f) {
						currentMatrix.set(savedMatrix);
						// Scale is relative to the spacing when the second finger went down: a
						// change from 200 to 300 pixels gives 1.5, applied about the midpoint.
						float scale = (newDistance / distance);
						currentMatrix.postScale(scale, scale, mid.x, mid.y);
					}
					if (init != null && event.getPointerCount() == 2) {
						// For example, a finger angle of 30 degrees at second-finger down and 45
						// now gives r = 15 degrees.
						angle = rotation(event);
						// Rotation is the change in finger angle since pointer down. It is applied
						// about the image center as placed by the current matrix.
						float r = angle - rotation;
						float[] center = { view.getDrawable().getIntrinsicWidth() / 2f,
								view.getDrawable().getIntrinsicHeight() / 2f };
						currentMatrix.mapPoints(center);
						currentMatrix.postRotate(r, center[0], center[1]);
						// The break skips the drag code, so a two-finger move scales and rotates
						// but does not translate.
						break;
					}

				}

				// otherwise the image follows the first finger
				currentMatrix.set(savedMatrix);
				// A zoom move without exactly two pointers also falls through to here; the offset
				// from the first finger's down position is stored per slot in AppState and applied
				// on top of the saved matrix.
				float x = event.getX() - start.x;
				float y = event.getY() - start.y;
				AppState.offsetsX.set(v.getId(), x);
				AppState.offsetsY.set(v.getId(), y);
				currentMatrix.postTranslate(x, y);

				break;
			}
			// Written on every event, including down and up, so Home always holds the slot's
			// latest matrix.
			Home.setFrameMatrix(selectedIndex, currentMatrix);
			view.setImageMatrix(currentMatrix);
			return true;
		}
	}

	/**
	 * Double-tapping a slot opens the photo picker; onDown returns true so the detector keeps
	 * tracking the event sequence it needs to see a double tap.
	 */
	class GestureHandler extends GestureDetector.SimpleOnGestureListener {

		private GestureHandler() {
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			AppState.screen = "MainActivity";
			Intent intent = new Intent(getApplicationContext(),
					PickImagesForFrame.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
	}

	/**
	 * Back goes to Home with the clear-top flag instead of finishing normally.
	 */
	@Override
	public void onBackPressed() {
	
		Intent intent2 = new Intent(getApplicationContext(), Home.class);
		intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent2);
	}
}
