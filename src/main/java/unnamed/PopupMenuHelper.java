/*
 * Wraps PopupMenu so that callers inflate items through getInflater and get clicks through their
 * own listener interface. Each click is handed to that listener, and the listener's return value
 * is passed back as the click's result.
 */
package unnamed;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * A popup menu anchored to a view that reports the chosen item to an OnMenuItemSelectedListener.
 */
public class PopupMenuHelper extends PopupMenu {

    public interface OnMenuItemSelectedListener {
        boolean onMenuItemSelected(MenuItem item);
    }

    public PopupMenuHelper(Context context, View anchor) {
        super(context, anchor);
    }

    public MenuInflater getInflater() {
        return getMenuInflater();
    }

    /**
     * PopupMenu keeps a single click listener, so each call replaces the one set before.
     */
    public void setOnMenuItemSelectedListener(final OnMenuItemSelectedListener listener) {
        setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return listener.onMenuItemSelected(item);
            }
        });
    }
}
