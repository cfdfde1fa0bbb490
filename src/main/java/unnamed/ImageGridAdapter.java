/*
 * Feeds a grid with square image cells that Glide loads from files, for either of two kinds of
 * list. For ImageItem entries, the cell's border shows selection by comparing the item's path with
 * the entry at the same position in AppState.selectionStates. For String entries, the cell gets a
 * click listener that records the path and "MyWork" in AppState and then starts DeleteShare. The
 * list reference is kept as given, so later changes to it show once the grid refreshes.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvovan.treecollagephotomaker.DeleteShare;
import com.alvovan.treecollagephotomaker.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.List;

/**
 * Grid of images. Given ImageItems (the gallery), a cell is bordered as selected while
 * AppState.selectionStates holds its path, and taps are left to the grid's listener. Given paths
 * (saved collages), a tap opens DeleteShare on that image.
 */
public class ImageGridAdapter extends BaseAdapter {
    private Context context;
    private List<?> items;

    public ImageGridAdapter(Context c, List<?> items) {
        this.context = c;
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell arrives as convertView and keeps the size and padding it was given when
        // made; only new cells get them here.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // three images per screen width
            int itemSize = context.getResources().getDisplayMetrics().widthPixels / 3;
            imageView = new ImageView(context);
            // On a 1080 px wide screen, itemSize is 360, so each cell is 354 px square.
            imageView.setLayoutParams(new AbsListView.LayoutParams(itemSize - 6, itemSize - 6));
            imageView.setPadding(4, 4, 4, 4);
        }
        final String path;
        if (items.get(position) instanceof ImageItem) {
            path = ((ImageItem) items.get(position)).getPath();
            // selectionStates needs an entry at this position, one per gallery position; a
            // position holding "0" or another path gets the plain image_border1.
            imageView.setBackgroundResource(path.equals(AppState.selectionStates.get(position))
                    ? R.drawable.imageview_border : R.drawable.image_border1);
        } else {
            path = (String) items.get(position);
            // A recycled cell gets a new listener here, which replaces its old one, so a tap
            // always opens the path at the current position.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppState.currentImagePath = path;
                    AppState.screen = "MyWork";
                    Intent i = new Intent(context, DeleteShare.class);
                    // NEW_TASK lets the start work from a non-Activity context, and CLEAR_TOP
                    // removes screens above an existing DeleteShare.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            });
        }
        // The image is decoded at 200 by 200 px whatever the cell size, and the ALL strategy
        // caches both the source and the resized result on disk.
        Glide.with(context).load(new File(path)).centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL).override(200, 200).into(imageView);
        return imageView;
    }
}
