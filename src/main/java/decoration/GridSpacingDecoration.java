package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal gaps between the columns of a grid with spanCount columns and between its rows; the outer
 * edges get none. With one column it only spaces the rows of a list.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

  private final int spacing;
  private final int spanCount;

  public GridSpacingDecoration(int spacing, int spanCount) {
    this.spacing = spacing;
    this.spanCount = spanCount;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view);
    if (position == RecyclerView.NO_POSITION) {
      return;
    }
    int column = position % spanCount;
    outRect.left = column * spacing / spanCount;
    outRect.right = spacing - (column + 1) * spacing / spanCount;
    if (position >= spanCount) {
      outRect.top = spacing;
    }
  }
}
