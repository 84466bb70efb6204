package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps in a grid: every item gets half the spacing on each side, so neighbours are a full
 * spacing apart.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

  private final int spacing;

  public GridSpacingItemDecoration(int spacing) {
    this.spacing = spacing;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int half = spacing / 2;
    outRect.set(half, half, half, half);
  }
}
