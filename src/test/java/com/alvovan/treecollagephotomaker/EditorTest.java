/*
 * Tests the collage editor under Robolectric. Each case starts from Home with the third frame
 * chosen and two photos copied into external storage and added to AppState.selectedPaths. The
 * cases check that the editor sends the user to the picker when nothing is picked, and that it
 * lays out slots, frame and overlays and drags the touched slot's image. They check that crop
 * needs a touched slot that has an image, and that the frame button, the pick button and a double
 * tap leave for other screens while recording "MainActivity" in AppState.screen. They check that a
 * save writes a PNG named by its time, or shows a toast when it fails.
 */
package com.alvovan.treecollagephotomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import unnamed.AppState;

/** Editing a collage in MainActivity and saving it. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private String photo0, photo1;

    /** A photo as a camera leaves it: a 128 px PNG file. */
    static String photo(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Files.copy without REPLACE_EXISTING throws if the target exists, so each name can be
        // used only once per test.
        Files.copy(Paths.get("src/main/res/drawable/gift_large.png"), file.toPath());
        return file.getAbsolutePath();
    }

    /** Home, then the third frame (four slots) from Home's grid, with two photos picked. */
    @Before
    public void chooseTheFourSlotFrame() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        GridView grid = home.findViewById(R.id.gv);
        // Clicking the thumbnail at grid position 2 chooses the third frame; the following
        // Screens.started takes the editor start off the queue, so later assertions see only what
        // the test itself started.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.row_imageview).performClick();
        Screens.started();
        photo0 = photo("a.png");
        photo1 = photo("b.png");
        // Two picks for a four-slot frame leave slots 2 and 3 without an image.
        AppState.selectedPaths.add(photo0);
        AppState.selectedPaths.add(photo1);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Every event uses the current uptime, so the gap between two touches is whatever time the
        // looper was idled in between, as in the double-tap test.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static int backgroundOf(View view) {
        // Gives the drawable resource id the background was created from, so borders can be
        // compared with R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void withoutPicksThePickerOpens() {
        AppState.selectedPaths.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(PickImagesForFrame.class.getName(), Screens.started().getComponent().getClassName());
        // With no picks, the editor is expected to store the frame's slot count, 4, as json_length
        // before opening the picker.
        assertEquals(4, RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).getInt("json_length", 0));
    }

    @Test
    public void slotsShowThePicksAndATouchSelectsAndMovesOne() {
        MainActivity editor = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout frame = editor.findViewById(R.id.frame_layout);
        // four slots, the frame, four overlays
        assertEquals(9, frame.getChildCount());
        int width = editor.getResources().getDisplayMetrics().widthPixels;
        ImageView slot3 = (ImageView) frame.getChildAt(3);
        // Slot margins scale from a 1242 px design width: a margin of 636 there becomes 636 * 1080
        // / 1242 = 553 on a 1080 px wide screen, with integer division.
        assertEquals(636 * width / 1242, ((FrameLayout.LayoutParams) slot3.getLayoutParams()).leftMargin);
        assertEquals(636 * width / 1242, ((FrameLayout.LayoutParams) slot3.getLayoutParams()).topMargin);
        // The bitmap shown in slot 1 is traced back through the bitmap it was derived from to the
        // file it was decoded from, which should be the second pick.
        assertEquals(photo1, shadowOf(shadowOf(((BitmapDrawable) ((ImageView) frame.getChildAt(1)).getDrawable())
                .getBitmap()).getCreatedFromBitmap()).getCreatedFromPath());
        // Slot 3 has no pick, so its path entry is the "no image" marker.
        assertEquals("no image", AppState.slotImagePaths.get(3));

        ImageView slot1 = (ImageView) frame.getChildAt(1);
        touch(slot1, MotionEvent.ACTION_DOWN, 10, 10);
        // Dragging from (10, 10) to (40, 50) moves 30 right and 40 down, which the expected matrix
        // below holds.
        touch(slot1, MotionEvent.ACTION_MOVE, 40, 50);
        touch(slot1, MotionEvent.ACTION_UP, 40, 50);

        SharedPreferences prefs = editor.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Touching slot 1 stores 1 as selected_imageview_id. Overlays are children 5 to 8, so slot
        // i's overlay is child 5 + i: child 6 gets the selected border, and child 5, for slot 0,
        // keeps the plain one.
        assertEquals(1, prefs.getInt("selected_imageview_id", -1));
        assertEquals(R.drawable.imageview_border, backgroundOf(frame.getChildAt(6)));
        assertEquals(R.drawable.image_border1, backgroundOf(frame.getChildAt(5)));
        Matrix moved = new Matrix();
        moved.setTranslate(30, 40);
        // The drag must be kept both in Home's matrix for slot 1 and in the slot's own image
        // matrix.
        assertEquals(moved, Home.getFrameMatrix(1));
        assertEquals(moved, slot1.getImageMatrix());
    }

    @Test
    public void cropNeedsASlotWithAnImage() {
        MainActivity editor = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout frame = editor.findViewById(R.id.frame_layout);
        View crop = editor.findViewById(R.id.iv_crop);

        crop.performClick();
        // With no slot touched, crop only shows a toast; an empty slot (3) gives a different
        // toast, and only a slot with a photo (0) opens ImageCrop.
        assertEquals("Please Touch on Image", ShadowToast.getTextOfLatestToast());
        touch(frame.getChildAt(3), MotionEvent.ACTION_DOWN, 1, 1);
        crop.performClick();
        assertEquals("Add Image", ShadowToast.getTextOfLatestToast());
        touch(frame.getChildAt(0), MotionEvent.ACTION_DOWN, 1, 1);
        crop.performClick();
        assertEquals(ImageCrop.class.getName(), Screens.started().getComponent().getClassName());
    }

    @Test
    public void frameAndPickButtonsAndADoubleTapReturnToTheEditor() {
        MainActivity editor = Robolectric.buildActivity(MainActivity.class).setup().get();

        editor.findViewById(R.id.iv_frame).performClick();
        assertEquals(PickFrmae.class.getName(), Screens.started().getComponent().getClassName());
        assertEquals("frame1", editor.getSharedPreferences("MyPref", 0).getString("frame", ""));
        assertEquals("MainActivity", AppState.screen);
        // AppState.screen is cleared after each check, so the next check proves that its own
        // action set it again.
        AppState.screen = "";
        editor.findViewById(R.id.iv_pick_image).performClick();
        assertEquals(PickImagesForFrame.class.getName(), Screens.started().getComponent().getClassName());
        assertEquals("MainActivity", AppState.screen);
        AppState.screen = "";
        View slot = ((FrameLayout) editor.findViewById(R.id.frame_layout)).getChildAt(0);
        touch(slot, MotionEvent.ACTION_DOWN, 5, 5);
        touch(slot, MotionEvent.ACTION_UP, 5, 5);
        // The looper is idled 100 ms between the first tap and the second down, so the two count
        // as a double tap and the second down opens the picker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(slot, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(PickImagesForFrame.class.getName(), Screens.started().getComponent().getClassName());
        assertEquals("MainActivity", AppState.screen);
    }

    @Test
    public void saveWritesTheCollageAndPreviewsIt() {
        MainActivity editor = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the folder is made again when it went missing
        assertTrue(new File(Environment.getExternalStorageDirectory(), "TreeCollageMakers/all_frame").delete());

        editor.findViewById(R.id.iv_save).performClick();

        File saved = new File(AppState.currentImagePath);
        assertTrue(saved.length() > 0);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "TreeCollageMakers/all_frame"),
                saved.getParentFile());
        // The file name is the save time as four-digit year, month and day, then hour, minute and
        // second, with a .png suffix.
        assertTrue(saved.getName().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.png"));
        // The preview is recorded as "DeleteShare", and its back leads to Home, as the last
        // assertion checks.
        assertEquals("DeleteShare", AppState.screen);
        Intent preview = Screens.started();
        assertEquals(DeleteShare.class.getName(), preview.getComponent().getClassName());

        DeleteShare share = Robolectric.buildActivity(DeleteShare.class, preview).setup().get();
        assertTrue(((ImageView) share.findViewById(R.id.iv1)).getDrawable() != null);
        share.onBackPressed();
        assertEquals(Home.class.getName(), Screens.started().getComponent().getClassName());
    }

    @Test
    public void aFailedSaveStaysInTheEditor() throws Exception {
        MainActivity editor = Robolectric.buildActivity(MainActivity.class).setup().get();
        File folder = new File(Environment.getExternalStorageDirectory(), "TreeCollageMakers/all_frame");
        // The empty folder is replaced by a plain file of the same name, so the save cannot write
        // there; the editor should then show a toast and start no screen.
        assertTrue(folder.delete() && folder.createNewFile());

        editor.findViewById(R.id.iv_save).performClick();

        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.started());
    }
}
