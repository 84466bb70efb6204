/*
 * Reserves space under each row in getItemOffsets and paints the divider into that space in
 * onDraw. Both skip the last adapter item and views without an adapter position, so gaps and lines
 * stay matched.
 */
package decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given drawable as a line below every row of a vertical list but the last.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

  private final Drawable divider;

  public DividerDecoration(Drawable divider) {
    this.divider = divider;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view);
    // With 5 items, positions 0 to 3 get the divider's height as their bottom offset and position
    // 4 gets none.
    if (divider != null && position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
      outRect.bottom = divider.getIntrinsicHeight();
    }
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    if (divider == null) {
      return;
    }
    int left = parent.getPaddingLeft();
    // The line spans the list's width inside its left and right padding.
    int right = parent.getWidth() - parent.getPaddingRight();
    for (int i = 0; i < parent.getChildCount(); i++) {
      View child = parent.getChildAt(i);
      int position = parent.getChildAdapterPosition(child);
      if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
        continue;
      }
      RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      // Placed below the child's bottom margin and shifted by its translation, so the line moves
      // with animated rows.
      int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
      divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
      divider.draw(c);
    }
  }
}
