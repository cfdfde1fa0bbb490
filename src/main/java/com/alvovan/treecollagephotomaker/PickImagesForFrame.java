/*
 * Lets the user pick a fixed number of gallery photos, showing all device images in a grid and the
 * picks in a horizontal strip. onCreate reads the required count from the "json_length" preference
 * into AppState.savedCount, reloads imageList from MediaStore and trims surplus picks kept in
 * AppState. Selection lives in two shared lists: selectedPaths holds the chosen paths in order,
 * and selectionStates holds one entry per grid position, either "0" or that image's path once
 * picked. Grid clicks, strip close icons and the next button all read and update these lists, and
 * the counter button mirrors the pick count.
 */
package com.alvovan.treecollagephotomaker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppState;
import unnamed.BaseActivity;
import unnamed.ImageGridAdapter;
import unnamed.ImageItem;

@SuppressLint("NewApi")
public class PickImagesForFrame extends BaseActivity {

	GridView gridView;

	ImageView backButton, nextButton;
	/**
	 * Static so that loadImages can fill it; it must be assigned before loadImages runs, because
	 * that method clears it first.
	 */
	public static ArrayList<ImageItem> imageList;

	HorizontalScrollView selectedScroll;
	LinearLayout selectedLayout;
	private LayoutInflater inflater;

	// Button to count images
	Button countButton;
	SharedPreferences prefs;
	ImageGridAdapter imageAdapter;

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
		setContentView(R.layout.activity_pick_images_for_frame);
		String fontPath = "font/1,5_Lato-Regular.ttf";
		// Loading Font Face
		Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setTypeface(tf);
		inflater = LayoutInflater.from(this);
		backButton = (ImageView) findViewById(R.id.iv_back);
		nextButton = (ImageView) findViewById(R.id.iv_next);
		gridView = (GridView) findViewById(R.id.grid);
		selectedScroll = (HorizontalScrollView) findViewById(R.id.horizontal_listview);
		selectedLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
		prefs = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
		AppState.savedCount = prefs.getInt("json_length", 0);
		backButton.setOnClickListener(new BackClickListener());
		nextButton.setOnClickListener(new NextClickListener());
		imageList = new ArrayList<ImageItem>();
		loadImages(getApplicationContext());
		// When earlier picks exceed the required count, the picks from index savedCount on are
		// dropped and their grid states reset. For example, savedCount 3 with 5 paths resets the
		// states of paths 3 and 4 and clears sublist(3, 5), leaving 3.
		if (AppState.savedCount < AppState.selectedPaths.size()) {
			for (int v = 0; v < AppState.selectedPaths.size(); v++) {
				if (v >= AppState.savedCount) {
					int statePosition = AppState.selectionStates
							.indexOf(AppState.selectedPaths.get(v));
					// statePosition comes from matching the path itself, because a picked grid
					// position stores its path as its state.
					AppState.selectionStates.set(statePosition, "0");
				}
			}
			AppState.selectedPaths.subList(AppState.savedCount,
					AppState.selectedPaths.size()).clear();
		}
		countButton = (Button) findViewById(R.id.next);
		// The counter reads selected/required with a leading zero on each number, e.g. 2 of 4
		// shows "02/04".
		countButton.setText("0"
				+ Integer.toString(AppState.selectedPaths.size()) + "/0"
				+ AppState.savedCount);
		imageAdapter = new ImageGridAdapter(PickImagesForFrame.this, imageList);
		gridView.setAdapter(imageAdapter);
		// Rebuilds the strip from any picks kept in AppState before grid clicks are accepted.
		refreshSelectedViews();
		gridView.setOnItemClickListener(new GridItemClickListener());
	}

	/**
	 * Returns null when decoding throws, since the exception is caught and only its message read,
	 * or when BitmapFactory cannot decode the bytes.
	 */
	public Bitmap decodeBase64(String input) {
		Bitmap bitmap = null;
		try {
			byte[] decodeBytes = Base64.decode(input, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(decodeBytes, 0,
					decodeBytes.length);
			return bitmap;
		} catch (Exception e) {
			e.getMessage();
		}
		return bitmap;
	}

	/**
	 * Queries external and then internal MediaStore images for file path and display name,
	 * appending one ImageItem and one "0" state per row. Grid positions index both imageList and
	 * selectionStates, so these paired appends keep the two lists aligned when selectionStates
	 * starts empty.
	 */
	public static ArrayList<ImageItem> loadImages(Context context) {
		// Clear the list and collect all gallery images again
		imageList.clear();
		ImageItem item;
		// Set up an array of the data and Image Name columns we want to
		// retrieve
		String[] projection = new String[] { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME, };

		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, null);

		int pathColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

		int nameColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);

		while (cursor.moveToNext()) {
			String path = cursor.getString(pathColumnIndex);
			item = new ImageItem(cursor.getString(nameColumnIndex), path);
			imageList.add(item);
			AppState.selectionStates.add("0");

		}
		// The same cursor variable is reused for the internal query, so the first cursor is closed
		// here.
		cursor.close();
		// Now get images from internal gallery

		cursor = context.getContentResolver().query(
				MediaStore.Images.Media.INTERNAL_CONTENT_URI, projection, null,
				null, null);

		pathColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

		nameColumnIndex = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);

		while (cursor.moveToNext()) {
			String path = cursor.getString(pathColumnIndex);

			item = new ImageItem(cursor.getString(nameColumnIndex), path);
			imageList.add(item);
			AppState.selectionStates.add("0");
		}
		cursor.close();

		return imageList;
	}

	/**
	 * Clears the strip and inflates one row per selected path whose file still exists; missing
	 * files are skipped, so strip ids can differ from the rows' order in the strip.
	 */
	public void refreshSelectedViews() {
		if (AppState.selectedPaths.size() >= 0) {
			selectedLayout.removeAllViews();
			for (int position = 0; position < AppState.selectedPaths.size(); position++) {
				ImageView backImage = null;
				ImageView upperImage = null;
				File imgFile = new File(AppState.selectedPaths.get(position));
				if (imgFile.exists()) {
					final View vi = inflater.inflate(
							R.layout.row_itme_horizontal_listview, null);
					backImage = (ImageView) vi.findViewById(R.id.back_image);

					upperImage = (ImageView) vi.findViewById(R.id.upper_image);

					vi.setId(position);
					upperImage.setId(position);
					Glide.with(getApplicationContext()).load(imgFile)
							.centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
							.override(200, 200).into(backImage);
					// Both the row and its close icon carry the path as their tag, which the close
					// handler uses to find the state entry and the list item to remove.
					upperImage.setTag(
							AppState.selectedPaths.get(position));
					vi.setTag(AppState.selectedPaths.get(position));
					selectedLayout.addView(vi);
					upperImage.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The count is set to size - 1 before the path is actually removed
								// further down.
								countButton
										.setText("0"
												+ Integer
														.toString(AppState.selectedPaths
																.size() - 1)
												+ "/0"
												+ AppState.savedCount);

								// Because a picked state holds the path, indexOf(path) finds that
								// image's grid position.
								int statePosition = AppState.selectionStates
										.indexOf(v.getTag());
								AppState.selectionStates.set(statePosition, "0");
								imageAdapter.notifyDataSetChanged();
								gridView.invalidate();
								decodeBase64(v.getTag().toString());
								AppState.selectedPaths.remove(v.getTag());
								selectedLayout.removeView(vi);
								selectedLayout.invalidate();
							}

						});

				}

			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pick_images_for_frame, menu);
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

	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}

	}

	/**
	 * Routes by AppState.screen without calling super, so for any value other than "MainActivity"
	 * or "PickFrame" a back press does nothing.
	 */
	@Override
	public void onBackPressed() {
		if (AppState.screen.equals("MainActivity")) {
			// Returning to MainActivity needs at least one pick; with none, a toast is shown and
			// the screen stays.
			if (AppState.selectedPaths.size() == 0) {
				Toast.makeText(getApplicationContext(), "Select Images",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent i = new Intent(getApplicationContext(),
						MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		}

		if (AppState.screen.equals("PickFrame")) {
			// Going back to frame choice drops all picks, pending items and states, so the next
			// frame starts fresh.
			AppState.pending.clear();
			AppState.selectedPaths.clear();
			AppState.selectionStates.clear();
			Intent i = new Intent(getApplicationContext(), PickFrmae.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}

	class NextClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Go to next screen by checking selected images
			if (AppState.selectedPaths.size() == prefs.getInt("json_length", 0)) {
				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				Toast.makeText(
						getApplicationContext(),
						"Please select " + prefs.getInt("json_length", 0)
								+ " images", Toast.LENGTH_SHORT).show();
			}

		}

	}

	class GridItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// A fresh strip row is inflated on every click, but it is added to the strip only when
			// the image is newly picked.
			final View vi = inflater.inflate(
					R.layout.row_itme_horizontal_listview, null);
			ImageView backImage = (ImageView) vi.findViewById(R.id.back_image);

			ImageView upperImage = (ImageView) vi
					.findViewById(R.id.upper_image);
			upperImage.setImageResource(R.drawable.pu_close);
			vi.setId(position);
			// A state equal to this image's path means the image is already picked, so the click
			// deselects it and the strip is rebuilt from selectedPaths.
			if (AppState.selectionStates.get(position).equals(
					imageList.get(position).getPath()))// This gives path.
			{
				AppState.selectedPaths.remove(imageList.get(position).getPath());
				countButton.setText("0"
						+ Integer.toString(AppState.selectedPaths.size()) + "/0" + AppState.savedCount);
				refreshSelectedViews();
				AppState.selectionStates.set(position, "0");
				imageAdapter.notifyDataSetChanged();
				gridView.invalidate();
			} else if (AppState.selectedPaths.size() < prefs.getInt(
					"json_length", 0)
					|| AppState.selectedPaths.size() == 0) {
				// A new pick is allowed while below the required count, or when nothing is picked
				// yet, so with a required count of 0 one image can still be chosen. The file must
				// also exist on disk.
				File imgFile = new File(imageList.get(position).getPath());
				if (imgFile.exists()) {
					// The counter shows size + 1 because the path is added to selectedPaths a few
					// lines later.
					countButton.setText("0"
							+ Integer.toString(AppState.selectedPaths.size() + 1)
							+ "/0" + AppState.savedCount);
					AppState.selectionStates.set(position, imageList.get(position)
							.getPath());
					imageAdapter.notifyDataSetChanged();
					gridView.invalidate();
					AppState.selectedPaths.add(imageList.get(position).getPath());
					Glide.with(getApplicationContext()).load(imgFile)
							.centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
							.override(150, 150)
							.into(backImage);
				upperImage.setTag(imageList.get(position).getPath());
				selectedLayout.addView(vi);
				selectedLayout.invalidate();
				}
			}
			// The close icon undoes this pick by position: it resets the state, removes the row
			// and removes the path stored in the icon's tag.
			upperImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					countButton
							.setText("0"
									+ Integer
											.toString(AppState.selectedPaths
													.size() - 1) + "/0"
									+ AppState.savedCount);
					AppState.selectionStates.set(position, "0");
					imageAdapter.notifyDataSetChanged();
					gridView.invalidate();
					selectedLayout.removeView(vi);
					AppState.selectedPaths.remove(v.getTag());
				}
			});
		}

	}

}
