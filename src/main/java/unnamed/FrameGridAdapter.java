/*
 * Fills a grid with thumbnails of frame images stored in the app's assets, each cell a third of
 * the screen width. Tapping a thumbnail resets the ten static frame matrices in Home and records
 * the tapped index in a static field and in the "MyPref" preferences. It then decodes the
 * full-size asset into AppState.selectedFrame and starts MainActivity. The choice is passed on
 * through static fields of this class, Home and AppState.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvovan.treecollagephotomaker.Home;
import com.alvovan.treecollagephotomaker.MainActivity;
import com.alvovan.treecollagephotomaker.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FrameGridAdapter extends BaseAdapter {
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    public static int framePosition;
    public static String selectedCategory;
    int itemSize;
    AssetManager assets;
    private Context context;
    private ArrayList<String> framePaths;
    public FrameGridAdapter(Context c, ArrayList<String> paths) {
        this.context = c;
        framePaths = paths;
    }
    public int getCount() {
        return framePaths.size();
    }
    public Object getItem(int position) {
        return null;
    }
    public long getItemId(int position) {
        return 0;
    }
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // three thumbnails per screen width
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Recomputed on every call; for example, a 1080 px wide screen gives 360, and the cell
        // becomes 354 by 354 after subtracting 6.
        itemSize = displayMetrics.widthPixels / 3;


        // Only newly inflated views get layout params; recycled views keep the size they were
        // given when first created.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.frame_list_item, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize-6,itemSize-6));

        }
        ImageView frame = (ImageView) convertView.findViewById(R.id.row_imageview);

        // The thumbnail is loaded from an android_asset URI, scaled to 100 by 100 and
        // center-cropped into the cell, so the full-size bitmap is decoded only on tap.
        Glide.with(context).load(Uri.parse("file:///android_asset/"+framePaths.get(position))).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).override(100,100).into(frame);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Home.frameMatrix0.reset();
                Home.frameMatrix1.reset();
                Home.frameMatrix2.reset();
                Home.frameMatrix3.reset();
                Home.frameMatrix4.reset();
                Home.frameMatrix5.reset();
                Home.frameMatrix6.reset();
                Home.frameMatrix7.reset();
                Home.frameMatrix8.reset();
                Home.frameMatrix9.reset();
                // The index refers to framePaths, so it is valid only for the list this adapter
                // was built with.
                framePosition = position;
                AppState.screen = "PickFrame";
                assets=context.getAssets();
                try {
                    // The stored name is one-based: position 0 is saved as "frame1".
                    String frameName = "frame"+Integer.toString(framePosition+1);
                    prefs=context.getSharedPreferences("MyPref",Context.MODE_PRIVATE);
                    editor=prefs.edit();
                    editor.putInt("frame_pos",framePosition);
                    editor.putString("frame",frameName);
                    // commit writes synchronously, so the values are on disk before MainActivity
                    // starts.
                    editor.commit();
                    InputStream frameStream = assets.open(framePaths.get(position));
                    // If opening or decoding fails, the catch only logs, selectedFrame keeps its
                    // earlier value, and navigation still happens.
                    AppState.selectedFrame = BitmapFactory.decodeStream(frameStream);
                    frameStream.close();
                }
                catch (IOException e){
                    Log.e("message: ",e.getMessage());
                }
                // selectedCategory is set only for paths containing "all"; otherwise it keeps
                // whatever value it had.
                if (framePaths.get(position).contains("all"))
                    selectedCategory = "all";

                Intent i = new Intent(context, MainActivity.class);
                // NEW_TASK lets a non-activity context start the activity; CLEAR_TOP removes
                // activities above an existing MainActivity in the task.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }

        });

        return convertView;
    }
}
