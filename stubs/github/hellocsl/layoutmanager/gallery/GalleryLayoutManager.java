// Stand-in for the gallery RecyclerView layout manager library.
package github.hellocsl.layoutmanager.gallery;

import android.support.v7.widget.LinearLayoutManager;

// Items in one row (or column) that scroll, as a linear layout does.
public class GalleryLayoutManager extends LinearLayoutManager {

    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL = LinearLayoutManager.VERTICAL;

    public GalleryLayoutManager(int orientation) {
        super(null, orientation, false);
    }
}
