package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * State shared by the collage screens for one collage, reset by Home.
 */
public class AppState {
    /** The screen that back navigation returns to: "Home", "PickFrame", "MainActivity", "DeleteShare" or "MyWork". */
    public static String screen = "";
    /** The image that DeleteShare shows. */
    public static String currentImagePath = "";
    /** Paths picked for the frame's slots, in slot order. */
    public static ArrayList<String> selectedPaths = new ArrayList<String>();
    /** One entry per gallery position: its path while selected, else "0". */
    public static ArrayList<String> selectionStates = new ArrayList<String>();
    public static ArrayList<String> pending = new ArrayList<String>();
    /** One path per slot of the frame, "no image" where nothing is picked. */
    public static ArrayList<String> slotImagePaths = new ArrayList<String>();
    public static ArrayList<Float> offsetsX = new ArrayList<Float>();
    public static ArrayList<Float> offsetsY = new ArrayList<Float>();
    public static Bitmap selectedFrame;
    public static int selectedImageId;
    /** The number of images the chosen frame needs. */
    public static int savedCount;
}
