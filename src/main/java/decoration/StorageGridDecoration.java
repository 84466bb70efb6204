package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps of the storage cards grid: a spacing between the columns and below each row; a card that
 * spans the full row gets no side gap.
 */
public class StorageGridDecoration extends RecyclerView.ItemDecoration {

  private final int spacing;

  public StorageGridDecoration(int spacing) {
    this.spacing = spacing;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    outRect.bottom = spacing;
    if (!(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams)
        || !(parent.getLayoutManager() instanceof GridLayoutManager)) {
      return;
    }
    GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
    int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
    if (params.getSpanSize() == spanCount) {
      return;
    }
    // Example with 2 columns: the left card gets half a gap on its right, the right card on its
    // left.
    int column = params.getSpanIndex();
    outRect.left = column * spacing / spanCount;
    outRect.right = spacing - (column + 1) * spacing / spanCount;
  }
}
