/*
 * Feeds a RecyclerView grid from items. Each cell shows either a picture thumbnail with a lock
 * icon or a cross-promo panel. Thumbnails load through Glide, with this adapter as the request
 * listener that tints each cell from the loaded image. Clicks go through host, cast to
 * MainActivity. Promos open their url. A picture becomes currentPicture and then opens, shows the
 * choose dialog or starts the rewarded ad.
 */
package app.main.grid;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.key.ObjectKey;
import app.model.ResolvedText;
import app.model.Tagged;
import app.resources.compat.Compat;
import app.stats.StatsClient;
import app.subscriptions.SubscriptionManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ColoringListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RequestListener {

	public ArrayList<ResolvedText> items = new ArrayList<ResolvedText>();
	public int pictureCount = 0;
	public Tagged host;

	public ColoringListAdapter(Tagged host) {
		this.host = host;
	}

	/**
	 * Sets each item's priority to its current index, and that priority is sent with cross-promo
	 * stats events. Example: after a reorder, the third item gets priority 2.
	 */
	public final void refreshPositions() {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).priority = i;
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_main_item, parent, false);

		return new ItemViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {

		ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
		// Any non-empty payload reloads only the thumbnail, with no placeholder, and skips the
		// rest of the binding. An empty payload falls back to the full bind.
		if (!payloads.isEmpty()) {
			ResolvedText item = items.get(position);
			loadThumbnail(itemViewHolder.coloringThumb, item.getImagePath());
		} else {
			onBindViewHolder(holder, position);
		}
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

		ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
		final ResolvedText item = items.get(position);

		// Locked items show the rewarded icon. On click they open only for premium users or
		// through the rewarded choice.
		if(item.locked) {
			itemViewHolder.rewardedIcon.setVisibility(View.VISIBLE);
		} else {
			itemViewHolder.rewardedIcon.setVisibility(View.GONE);
		}

		// Cross-promo cells swap the thumbnail for the promo panel and send a view event each time
		// the cell is bound.
		if (item.isCrossPromo()) {
			itemViewHolder.coloringThumb.setVisibility(View.GONE);
			itemViewHolder.nativeAdView.setVisibility(View.VISIBLE);
			itemViewHolder.crossName.setText(item.fallbackLabel);
			loadThumbnailWithPlaceholder(itemViewHolder.nativeThumb, item.getImagePath());
			StatsClient.getInstance().sendCrossPromoEvent(StatsClient.EventType.adsview, item.priority, item.fallbackLabel, item.tag, item.label);
		} else {
			itemViewHolder.nativeAdView.setVisibility(View.GONE);
			itemViewHolder.coloringThumb.setVisibility(View.VISIBLE);
			// selected is a one-shot flag: it is cleared here, so only this bind loads without the
			// placeholder.
			if (item.selected) {
				item.selected = false;
				loadThumbnail(itemViewHolder.coloringThumb, item.getImagePath());
			} else {
				loadThumbnailWithPlaceholder(itemViewHolder.coloringThumb, item.getImagePath());
			}
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// host must be a MainActivity, since it is cast here.
				MainActivity activity = (MainActivity) host;
				if (item.isCrossPromo()) {
					StatsClient.getInstance().sendCrossPromoEvent(StatsClient.EventType.adsclick, item.priority, item.fallbackLabel, item.tag, item.label);
					// startActivity throws ActivityNotFoundException, a RuntimeException, when
					// nothing handles the intent. It is caught, so the click then does nothing.
					try {
						activity.startActivity(Compat.Utils.viewIntent(item.url));
					} catch (RuntimeException e) {}
				} else if (activity.currentPicture == null) {
					activity.currentPicture = item;
					// Premium users and unlocked items open at once. Otherwise the choose
					// dialog shows the thumbnail if the store is ready to offer subscribing, or the
					// rewarded ad shows at once.
					if (SubscriptionManager.getInstance().isSubscribed() || !activity.currentPicture.locked) {
						activity.openColoringScreen();
					} else if (SubscriptionManager.getInstance().hasPendingProducts()) {
						activity.chooseDialog.setVisibility(View.VISIBLE);
						String thumbnailPath = activity.currentPicture.getImagePath();
						// Shows the chosen picture's thumbnail inside the choose dialog.
						Glide.with(activity).as(Drawable.class).load(thumbnailPath).into((ImageView) activity.chooseDialog.findViewById(R.id.choose_dialog_image));
					} else {
						activity.showRewardedAd();
					}
				}
			}
		});
	}

	@Override
	public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
		Drawable drawable = (Drawable) resource;
		if (drawable instanceof BitmapDrawable) {
			int pixel = ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
			if (pixel == Color.TRANSPARENT || pixel == Color.BLACK) {
				pixel = Color.WHITE;
			}
			ImageView imageView = (ImageView) ((ImageViewTarget) target).getView();
			((View)imageView.getParent()).setBackgroundColor(pixel);
		}

		return false;
	}

	@Override
	public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
		// Returning false leaves failure handling to Glide's defaults.
		return false;
	}

	/**
	 * Loads the local file when one exists at the path, and otherwise hands Glide the path string.
	 * The signature is the file's last-modified time, so a rewritten thumbnail gets a new cache
	 * key and is not served from cache. A missing file uses 0.
	 */
	public final void loadThumbnailWithPlaceholder(ImageView imageView, String thumbnailPath) {
		Object source = thumbnailPath;
		File file = new File(thumbnailPath);

		if(file.exists()) {
			source = file;
		}
		Glide.with(imageView.getContext()).as(Drawable.class).load(source).placeholder(R.drawable.vector_thmb)
				.signature(new ObjectKey(file.exists() ? file.lastModified() : 0L))
				.listener(this).into(imageView);
	}

	/**
	 * Same load as loadThumbnailWithPlaceholder, but with no placeholder drawable.
	 */
	public final void loadThumbnail(ImageView imageView, String thumbnailPath) {
		Object source = thumbnailPath;
		File file = new File(thumbnailPath);
		if(file.exists()) {
			source = file;
		}
		Glide.with(imageView.getContext()).as(Drawable.class).load(source)
				.signature(new ObjectKey(file.exists() ? file.lastModified() : 0L))
				.listener(this).into(imageView);
	}

	public class ItemViewHolder extends RecyclerView.ViewHolder {
		public ImageView coloringThumb;
		public ImageView rewardedIcon;
		public ImageView nativeThumb;
		public TextView crossName;
		public View nativeAdView;
		/**
		 * Looks each view up once per holder, so later binds reuse the references.
		 */
		public ItemViewHolder(View view) {
			super(view);
			coloringThumb = view.findViewById(R.id.mm_coloring_thumb);
			rewardedIcon = view.findViewById(R.id.mm_ic_rewarded);
			nativeAdView = view.findViewById(R.id.mm_native_ad);
			crossName = view.findViewById(R.id.mm_cross_name);
			nativeThumb = view.findViewById(R.id.mm_native_thumb);
		}
	}
}
