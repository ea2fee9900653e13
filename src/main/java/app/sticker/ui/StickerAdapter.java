/*
 * RecyclerView adapter that shows one image for each asset path. Each bound row decodes its asset
 * into a drawable. Tapping the row gives that drawable to a click listener, which adds it as a
 * sticker to the StickerView the adapter holds. The context is taken from the parent when a holder
 * is created and reused when binding.
 */
package app.sticker.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import com.xiaopo.flying.sticker.StickerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter {

    public final StickerView stickerView;
    /**
     * The list is kept by reference, so changing it outside the adapter needs a matching notify
     * call.
     */
    public List<String> assetPaths;
    public Context context;

    public StickerAdapter(List<String> stickerPaths, StickerView stickerView) {
        assetPaths = stickerPaths;
        this.stickerView = stickerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // onBindViewHolder uses this context; RecyclerView creates a holder before binding it, so
        // the context is set by then.
        context = parent.getContext();
        return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sticker_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerViewHolder itemViewHolder = (StickerViewHolder) holder;

        Drawable drawable;
        // Each bind decodes the asset again, and closes it. A path that cannot be opened falls back
        // to the launcher icon.
        try (InputStream stream = context.getAssets().open(assetPaths.get(position))) {
            drawable = Drawable.createFromStream(stream, null);
        } catch (IOException e) {
            drawable = context.getResources().getDrawable(R.mipmap.ic_launcher);
        }

        itemViewHolder.imageView.setImageDrawable(drawable);
        // The drawable is read back from the view, so the listener gets exactly what is shown.
        // Each bind replaces the listener of a reused holder.
        Drawable drawableClick = itemViewHolder.imageView.getDrawable();
        itemViewHolder.imageView.setOnClickListener(new StickerClickListener(this, drawableClick));
    }

    @Override
    public int getItemCount() {
        return assetPaths.size();
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public StickerViewHolder(View stickerView) {
            super(stickerView);
            // The holder looks up the image view once, so binding does not repeat the search.
            imageView = stickerView.findViewById(R.id.topGameImage);
        }
    }
}
