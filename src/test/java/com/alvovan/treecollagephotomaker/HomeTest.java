/*
 * Tests how Home resets the shared collage state and its storage folders, its settings menu, and
 * the frame picker reached from it. Home should clear AppState's lists, current path and screen,
 * reset the frame matrices, empty the data folder and create all_frame, even when data is a plain
 * file. The settings items should open the store, share, more-apps and privacy links only while a
 * network is connected. The frame picker should save the tapped frame and open the editor, and its
 * back should go to the screen named in AppState.screen.
 */
package com.alvovan.treecollagephotomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

import unnamed.AppState;

/** Home and picking a frame. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Root of the app's folders on external storage: data holds files such as crops, and all_frame
     * holds saved collages.
     */
    private final File root = new File(Environment.getExternalStorageDirectory(), "TreeCollageMakers");

    private static String started() {
        // Gives just the class name of the next started activity's intent.
        return Screens.started().getComponent().getClassName();
    }

    @Test
    public void homeStartsANewCollage() throws Exception {
        // Leftover state from an earlier collage, including a file in the data folder, which
        // Home's setup should clear.
        AppState.selectedPaths.add("/old.png");
        AppState.selectionStates.add("/old.png");
        AppState.pending.add("x");
        AppState.currentImagePath = "/old.png";
        AppState.screen = "MyWork";
        Home.frameMatrix3.setTranslate(5, 5);
        assertTrue(new File(root, "data").mkdirs());
        assertTrue(new File(root, "data/image0.png").createNewFile());

        Home home = Robolectric.buildActivity(Home.class).setup().get();

        assertTrue(AppState.selectedPaths.isEmpty() && AppState.selectionStates.isEmpty() && AppState.pending.isEmpty());
        assertEquals("", AppState.currentImagePath);
        assertEquals("", AppState.screen);
        assertTrue(Home.frameMatrix3.isIdentity());
        assertTrue(new File(root, "all_frame").isDirectory());
        // The data folder itself stays but its files are removed.
        assertEquals(0, new File(root, "data").list().length);
        GridView grid = home.findViewById(R.id.gv);
        assertEquals(3, grid.getAdapter().getCount());
        Screens.shown((ImageView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.row_imageview));

        home.findViewById(R.id.select_frame).performClick();
        assertEquals(PickFrmae.class.getName(), started());
        // Opening the frame picker from Home records "Home", so the picker's back returns there.
        assertEquals("Home", AppState.screen);
        home.findViewById(R.id.my_creation).performClick();
        assertEquals(MyWork.class.getName(), started());
    }

    @Test
    public void homeStartsWhenTheDataFolderCannotBeListed() throws Exception {
        assertTrue(root.mkdirs());
        // A plain file named data cannot be listed as a folder; Home must still start and create
        // all_frame.
        assertTrue(new File(root, "data").createNewFile());
        Robolectric.buildActivity(Home.class).setup();
        assertTrue(new File(root, "all_frame").isDirectory());
    }

    private static Intent chooseFromSettings(Home home, int item) {
        home.findViewById(R.id.setting).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Runs the menu item as if it were chosen, so the helper returns what that choice started,
        // or null when nothing was started.
        popup.getMenu().performIdentifierAction(item, 0);
        return Screens.started();
    }

    @Test
    public void settingsMenuActsOnlyWhenConnected() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();

        // Rate us opens the store details page for the app's own package.
        assertEquals("market://details?id=com.alvovan.treecollagephotomaker",
                chooseFromSettings(home, R.id.action_rateus).getDataString());
        // Tell us starts a chooser whose wrapped EXTRA_INTENT carries share text naming the
        // package.
        Intent share = chooseFromSettings(home, R.id.action_tellus).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.alvovan.treecollagephotomaker"));
        assertEquals(home.getString(R.string.moreurl), chooseFromSettings(home, R.id.action_more).getDataString());
        assertEquals(home.getString(R.string.PRIVACYPOLICY),
                chooseFromSettings(home, R.id.privacy_policy).getDataString());

        // With no active network, the connection check is false, and after that none of the four
        // items starts anything.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int item : new int[] { R.id.action_rateus, R.id.action_tellus, R.id.action_more, R.id.privacy_policy }) {
            assertNull(chooseFromSettings(home, item));
        }
    }

    @Test
    public void tappingAFrameKeepsItAndOpensTheEditor() {
        Robolectric.buildActivity(Home.class).setup();
        Home.frameMatrix0.setTranslate(5, 5);
        PickFrmae pick = Robolectric.buildActivity(PickFrmae.class).setup().get();
        GridView grid = pick.findViewById(R.id.grid);
        assertEquals(3, grid.getAdapter().getCount());

        // Tapping position 1 should store 1 as frame_pos and "frame2" as the frame name, keep the
        // thumbnail's bitmap as the selected frame, and reset the frame matrices so the new frame
        // starts without earlier drags.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.row_imageview).performClick();

        SharedPreferences prefs = pick.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        assertEquals(1, prefs.getInt("frame_pos", 0));
        assertEquals("frame2", prefs.getString("frame", ""));
        assertEquals(100, AppState.selectedFrame.getWidth()); // the thumbnail's bitmap
        assertTrue(Home.frameMatrix0.isIdentity());
        assertEquals("PickFrame", AppState.screen);
        assertEquals(MainActivity.class.getName(), started());
    }

    @Test
    public void backFromTheFramesGoesWhereTheScreenSays() {
        PickFrmae pick = Robolectric.buildActivity(PickFrmae.class).setup().get();
        AppState.screen = "Home";
        pick.onBackPressed();
        assertEquals(Home.class.getName(), started());
        AppState.screen = "MainActivity";
        pick.onBackPressed();
        assertEquals(MainActivity.class.getName(), started());
        // Each started intent is read only once, so after the two reads nothing is left.
        assertNull(Screens.started());
    }
}
