/*
 * When scrolling stops, this finds the row snapped into place and records its palette on the
 * PalettesView. It then reports that row's selected color, selecting the middle swatch first if
 * none is selected.
 */
package app.palette.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.tool.pane.palette.PalettesView;

public class PaletteScrollListener extends RecyclerView.OnScrollListener {

  public final PalettesView palettesView;

  public PaletteScrollListener(PalettesView palettesView) {
    this.palettesView = palettesView;
  }

  @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    if (newState == RecyclerView.SCROLL_STATE_IDLE) {

      // This is cleared first so that palette stays null when no snapped PaletteHolder is found.
      palettesView.palette = null;

      RecyclerView.LayoutManager lm = palettesView.getLayoutManager();
      final View snapView = palettesView.snapHelper.findSnapView(lm);
      if (snapView != null) {
        RecyclerView.ViewHolder h = palettesView.getChildViewHolder(snapView);
        PaletteAdapter.PaletteHolder ph = h instanceof PaletteAdapter.PaletteHolder ? (PaletteAdapter.PaletteHolder) h : null;
        if (ph != null) {

          palettesView.palette = ph.palette;

          PalettesView.ColorChangedListener ccdl = palettesView.colorChangedListener;
          if (ccdl != null) {
            if (ph.view.getSelectedColor() == -1) {
              // The middle index is length / 2, so 9 colors give index 4.
              ph.view.setSelectedPosition(ph.view.getColors().length / 2);
            }
            ccdl.onColorSelected(ph.view.getSelectedColor());

          }
        }
      }
    }
  }
}
