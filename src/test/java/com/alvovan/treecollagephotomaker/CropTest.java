/*
 * Drives the crop screen under Robolectric with native graphics, so real bitmaps are decoded and
 * written. Each test goes from Home to the editor with two photos picked, touches the second slot,
 * presses crop, and then starts ImageCrop with the intent the editor started. The tests check
 * three things: a saved crop is square, it replaces the second pick in AppState, and it shows in a
 * freshly built editor's slots. They also check that back returns to the editor.
 */
package com.alvovan.treecollagephotomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import unnamed.AppState;

/** Cropping a slot's photo; the cropper needs real pixels. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class CropTest {

    /** Home, a frame, two photos, the editor with the second slot touched, then crop. */
    private static ImageCrop cropSecondSlot() throws Exception {
        // Home is set up first so that the shared AppState starts from Home's reset, which
        // HomeTest checks.
        Robolectric.buildActivity(Home.class).setup();
        AppState.selectedPaths.add(EditorTest.photo("a.png"));
        AppState.selectedPaths.add(EditorTest.photo("b.png"));
        MainActivity editor = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Child 1 of the frame layout is the second slot, so the crop should act on index 1 of
        // selectedPaths.
        View slot = ((FrameLayout) editor.findViewById(R.id.frame_layout)).getChildAt(1);
        // A single down event selects the slot without dragging it.
        slot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        editor.findViewById(R.id.iv_crop).performClick();
        // The intent the editor started is passed on as ImageCrop's own intent, so the crop screen
        // receives whatever the editor put in it.
        return Robolectric.buildActivity(ImageCrop.class, Screens.started()).setup().get();
    }

    @Test
    public void savedCropReplacesTheSlotsPhoto() throws Exception {
        ImageCrop crop = cropSecondSlot();

        crop.findViewById(R.id.save_image).performClick();

        // The cropped file is expected at data/image1.png under the app folder; the 1 matches the
        // slot index.
        File cropped = new File(Environment.getExternalStorageDirectory(), "TreeCollageMakers/data/image1.png");
        Bitmap square = BitmapFactory.decodeFile(cropped.getPath());
        // Equal sides show that the saved crop is square.
        assertEquals(square.getWidth(), square.getHeight());
        assertEquals(cropped.getAbsolutePath(), AppState.selectedPaths.get(1));
        assertEquals(MainActivity.class.getName(), Screens.started().getComponent().getClassName());
        // A new editor is built so that its slots are read again from selectedPaths, which puts
        // the cropped path into slotImagePaths.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(cropped.getAbsolutePath(), AppState.slotImagePaths.get(1));
    }

    @Test
    public void backReturnsToTheEditor() throws Exception {
        ImageCrop crop = cropSecondSlot();
        crop.onBackPressed();
        assertEquals(MainActivity.class.getName(), Screens.started().getComponent().getClassName());
        assertTrue(crop.isFinishing());
    }
}
