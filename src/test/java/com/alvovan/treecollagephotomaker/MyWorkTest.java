/*
 * Tests the saved-collages screen and the preview it opens, using two collage files copied into
 * all_frame after Home has set up its folders. The grid should list the file with the later name
 * first, and tapping a cell should record "MyWork" as the screen and start DeleteShare on that
 * path. From the preview, delete asks in a dialog, and only "yes" removes the file and returns to
 * the list; share sends the file as a stream.
 */
package com.alvovan.treecollagephotomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import unnamed.AppState;

/** My creations, and the preview's delete and share. */
@RunWith(RobolectricTestRunner.class)
public class MyWorkTest {
    private File older, newer;

    /** Home, and two collages saved earlier. */
    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(Home.class).setup();
        File saved = new File(Environment.getExternalStorageDirectory(), "TreeCollageMakers/all_frame");
        older = new File(saved, "2026-01-02 10:00:00.png");
        newer = new File(saved, "2026-03-04 09:00:00.png");
        // The file with the later name is written first, so the listing order cannot come from
        // creation order.
        for (File collage : new File[] { newer, older }) {
            Files.copy(new File("src/main/res/drawable/gift_large.png").toPath(), collage.toPath());
        }
    }

    /** My creations, then a tap on its first collage. */
    private DeleteShare previewFirst() throws InterruptedException {
        MyWork work = Robolectric.buildActivity(MyWork.class).setup().get();
        GridView grid = work.findViewById(R.id.grid);
        // Grid items are the file paths as strings, with the later name first.
        assertEquals(newer.getPath(), grid.getAdapter().getItem(0));
        assertEquals(older.getPath(), grid.getAdapter().getItem(1));
        ImageView cell = (ImageView) grid.getAdapter().getView(0, null, grid);
        Screens.shown(cell);
        cell.performClick();
        assertEquals("MyWork", AppState.screen);
        // DeleteShare is built with the intent that the cell's tap started.
        return Robolectric.buildActivity(DeleteShare.class, Screens.started()).setup().get();
    }

    @Test
    public void aTapPreviewsTheNewestCollage() throws Exception {
        DeleteShare preview = previewFirst();

        assertEquals(newer.getPath(), AppState.currentImagePath);
        assertTrue(((ImageView) preview.findViewById(R.id.iv1)).getDrawable() != null);
    }

    @Test
    public void nothingSavedYetListsNothing() {
        // Deleting both files and then the folder itself shows that a missing folder gives an
        // empty grid rather than a failure.
        assertTrue(newer.delete() && older.delete() && newer.getParentFile().delete());
        MyWork work = Robolectric.buildActivity(MyWork.class).setup().get();
        assertEquals(0, ((GridView) work.findViewById(R.id.grid)).getAdapter().getCount());
    }

    @Test
    public void deleteAsksAndYesDeletesAndGoesBack() throws Exception {
        DeleteShare preview = previewFirst();

        preview.findViewById(R.id.btn_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "no" only closes the dialog, and the file stays.
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(newer.exists());

        preview.findViewById(R.id.btn_delete).performClick();
        // "yes" deletes the file, shows a toast, starts MyWork and finishes the preview.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(newer.exists());
        assertEquals("Image successfully Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(MyWork.class.getName(), Screens.started().getComponent().getClassName());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void shareSendsTheImage() throws Exception {
        DeleteShare preview = previewFirst();

        preview.findViewById(R.id.btn_share).performClick();

        // Share goes through a chooser; the wrapped send intent should carry the file's Uri as
        // EXTRA_STREAM with the image/jpeg type.
        Intent send = Screens.started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(newer), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
