package com.alvovan.treecollagephotomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import unnamed.AppState;
import unnamed.ImageItem;

/** Picking the photos for the frame's slots from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class PickImagesTest {
    private PickImagesForFrame picker;
    private GridView grid;

    /** From Home: three photos in the gallery, as a camera adds them, and a frame of two slots. */
    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(Home.class).setup();
        Screens.started();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String name : new String[] { "one.png", "two.png", "three.png" }) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            Uri photo = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = resolver.openOutputStream(photo)) {
                out.write(Files.readAllBytes(Paths.get("src/main/res/drawable/gift_large.png")));
            }
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit()
                .putInt("json_length", 2).commit();
        picker = Robolectric.buildActivity(PickImagesForFrame.class).setup().get();
        grid = picker.findViewById(R.id.grid);
    }

    private void tap(int position) {
        grid.performItemClick(null, position, 0);
    }

    private String path(int position) {
        return ((ImageItem) grid.getAdapter().getItem(position)).getPath();
    }

    private String counter() {
        return ((Button) picker.findViewById(R.id.next)).getText().toString();
    }

    private LinearLayout strip() {
        return picker.findViewById(R.id.selected_image_layout);
    }

    @Test
    public void picksFillTheFrameAndNextOpensTheEditor() throws Exception {
        // the external photos come first (Robolectric lists them again as internal ones)
        for (int i = 0; i < 3; i++) {
            assertTrue(new File(path(i)).getName().startsWith(new String[] { "one", "two", "three" }[i]));
        }
        assertEquals("00/02", counter());
        Screens.shown((ImageView) grid.getAdapter().getView(0, null, grid));

        tap(0);
        tap(2);
        tap(1); // the frame holds two

        assertEquals(Arrays.asList(path(0), path(2)), AppState.selectedPaths);
        assertEquals("02/02", counter());
        assertEquals(2, strip().getChildCount());
        assertEquals(R.drawable.imageview_border, shadowOf(grid.getAdapter().getView(2, null, grid)
                .getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.image_border1, shadowOf(grid.getAdapter().getView(1, null, grid)
                .getBackground()).getCreatedFromResId());
        picker.findViewById(R.id.iv_next).performClick();
        assertEquals(MainActivity.class.getName(), Screens.started().getComponent().getClassName());
    }

    @Test
    public void aSecondTapOrTheCloseButtonDropsAPick() {
        tap(0);
        tap(1);
        tap(0);
        assertEquals(Arrays.asList(path(1)), AppState.selectedPaths);
        assertEquals("01/02", counter());
        assertEquals("0", AppState.selectionStates.get(0));

        ((ViewGroup) strip().getChildAt(0)).getChildAt(1).performClick(); // its close button
        assertEquals(0, AppState.selectedPaths.size());
        assertEquals("00/02", counter());
        assertEquals(0, strip().getChildCount());
    }

    @Test
    public void nextNeedsExactlyTheFramesCount() {
        tap(0);
        picker.findViewById(R.id.iv_next).performClick();
        assertEquals("Please select 2 images", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.started());
    }

    @Test
    public void backReturnsWhereTheScreenSays() {
        AppState.screen = "MainActivity";
        picker.onBackPressed();
        assertEquals("Select Images", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.started());
        tap(0);
        picker.onBackPressed();
        assertEquals(MainActivity.class.getName(), Screens.started().getComponent().getClassName());

        AppState.screen = "PickFrame";
        picker.onBackPressed();
        assertEquals(PickFrmae.class.getName(), Screens.started().getComponent().getClassName());
        assertEquals(0, AppState.selectedPaths.size() + AppState.selectionStates.size());
    }
}
