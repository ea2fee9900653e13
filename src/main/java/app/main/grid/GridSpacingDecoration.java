package app.main.grid;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

	public int spanCount;
	public int spacing;
	public boolean includeEdge;

	/**
	 * Spaces items in a grid of spanCount columns. includeEdge also adds spacing on the outer
	 * edges.
	 */
	public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
		this.spanCount = spanCount;
		this.spacing = spacing;
		this.includeEdge = includeEdge;
	}

	@Override
	public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view); // item position
		int column = position % spanCount; // item column

		if (includeEdge) {
			// Example with spanCount 3 and spacing 30: columns get left/right of 30/10, 20/20 and
			// 10/30. Every gap, including the outer edges, totals 30.
			rect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
			rect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

			if (position < spanCount) { // top edge
				rect.top = spacing;
			}
			rect.bottom = spacing; // item bottom
		} else {
			// Same example without edges: lefts 0, 10, 20 and rights 20, 10, 0. Only rows after
			// the first get top spacing.
			rect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
			rect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
			if (position >= spanCount) {
				rect.top = spacing; // item top
			}
		}
	}
}
