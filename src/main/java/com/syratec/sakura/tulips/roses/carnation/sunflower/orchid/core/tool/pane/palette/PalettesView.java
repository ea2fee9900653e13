/*
 * Shows palettes as a horizontal list that snaps to one palette page at a time and reports
 * scrolling to a PaletteScrollListener. setPalettes hands the same list to the adapter and rebinds
 * every row. getCurrentItem reads the adapter position of the page the snap helper treats as
 * centered.
 */
package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.tool.pane.palette;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.palette.model.Palette;
import app.palette.view.PaletteAdapter;
import app.palette.view.PaletteRowView;
import app.palette.view.PaletteScrollListener;

import java.util.Collections;
import java.util.List;

public class PalettesView extends RecyclerView implements PaletteRowView.ColorSelectedListener {
    public interface ColorChangedListener {
        void onColorSelected(int color);
    }

    public interface PaletteSelectionListener {
    }

    public ColorChangedListener colorChangedListener = null;
    public PaletteSelectionListener paletteListener = null;
    public Palette palette;
    public List<Palette> palettes = Collections.emptyList();
    public PaletteAdapter adapter = new PaletteAdapter(this);
    public PagerSnapHelper snapHelper;

    public PalettesView(Context context, AttributeSet attrs){
        super(context, attrs, 0);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        snapHelper = new PagerSnapHelper();
        // Kept in a field because getCurrentItem asks it for the centered view.
        snapHelper.attachToRecyclerView(this);
        setAdapter(adapter);
        addOnScrollListener(new PaletteScrollListener(this));
    }

    public void setPalettes(List<Palette> palettes) {
        // View and adapter share one list reference, so ColorPane's palette search checks exactly
        // the list the adapter shows.
        this.palettes = palettes;
        adapter.palettes = palettes;
        adapter.selectOnBind = true;
        adapter.notifyDataSetChanged();
    }

    public List<Palette> getPalettes() { return palettes; }

    public int getCurrentItem() {
        View centerView = snapHelper.findSnapView(getLayoutManager());
        if (centerView != null) {
            RecyclerView.ViewHolder holder = getChildViewHolder(centerView);
            if (holder != null) return holder.getAdapterPosition();
        }
        // -1 covers an empty or not yet laid out list, where no snap view exists.
        return -1;
    }
}
