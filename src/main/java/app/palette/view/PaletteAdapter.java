/*
 * RecyclerView adapter that binds each Palette to a PaletteRowView of swatches and hands the
 * shared color listener to every row. palettes starts as an empty list and is replaced from
 * outside. selectOnBind is a one-shot flag that preselects a swatch on the next bind.
 */
package app.palette.view;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import app.palette.model.Palette;

public class PaletteAdapter extends RecyclerView.Adapter {

  public List<Palette> palettes;
  public boolean selectOnBind;
  public final PaletteRowView.ColorSelectedListener listener;

  public PaletteAdapter(PaletteRowView.ColorSelectedListener listener) {
    this.palettes = Collections.emptyList();
    this.selectOnBind = false;
    this.listener = listener;
  }

  @Override public int getItemCount() {
    return palettes.size();
  }

  @Override public long getItemId(int position) {
    // The id comes from the title-based key, so palettes with the same title share an id.
    return palettes.get(position).key.hashCode();
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    PaletteHolder h = (PaletteHolder) holder;
    Palette p = palettes.get(position);
    // A null palette or null colors binds an empty row. holder.palette is assigned only when
    // colors are present.
    if (p != null && p.colors != null) {
      h.palette = p;
      h.view.setColors(p.colors);
    } else {
      h.view.setColors(new int[0]);
    }
    h.view.setColorSelectedListener(listener);
    // The flag is cleared before selecting, so only the first row bound afterwards gets swatch
    // index 4, the fifth swatch.
    if (selectOnBind) {
      selectOnBind = false;
      h.view.setSelectedPosition(4);
    }
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final PaletteRowView v = new PaletteRowView(parent.getContext());
    return new PaletteHolder(v);
  }

  public static class PaletteHolder extends RecyclerView.ViewHolder {

    public PaletteRowView view;
    public Palette palette;

    public PaletteHolder(PaletteRowView view) {
      super(view);
      this.view = view;
    }
  }
}
