// Stand-in for the gallery RecyclerView layout manager library.
package github.hellocsl.layoutmanager.gallery;

public class GalleryLayoutManager extends android.support.v7.widget.RecyclerView.LayoutManager {
}
