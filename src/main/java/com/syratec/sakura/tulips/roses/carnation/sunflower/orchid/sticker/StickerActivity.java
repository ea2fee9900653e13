/*
 * Lets the user place stickers from the app's bundled assets over a photo named in the launching
 * intent, then save or share the combined image. onCreate reads the image path and position
 * extras, fills a horizontal list with every asset under "stickers" for the StickerView, and
 * preloads the photo with Glide, handing a mutable copy to BackgroundUpdater on the UI thread.
 * Saving starts in onClickSave, which either saves at once or asks for the storage permission with
 * code 456; onRequestPermissionsResult resumes the save when it is granted. Both paths set the
 * shared flag Compat.Utils.storageGranted before saveBitmap writes a timestamped JPEG, while
 * sharing writes a PNG to the cache directory and sends it through a FileProvider URI.
 */
package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.sticker;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import app.ads.core.AdManager;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;
import app.resources.compat.Compat;
import app.sticker.BackgroundUpdater;
import app.sticker.ui.StickerAdapter;
import app.subscription.SubscriptionActivity;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.view.TouchImageView;
import com.xiaopo.flying.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class StickerActivity extends SubscriptionActivity {


	/**
	 * Glide loads the background from this value, and onClickHome passes it back to MainActivity
	 * together with imagePosition.
	 */
	public String imagePath;
	public int imagePosition;
	/**
	 * Stays true only while the write runs, so a second save during a write is refused with a
	 * toast; both the success path and the IOException path reset it.
	 */
	public boolean isSaving = false;
	public TouchImageView photoView;
	public StickerView stickerView;

	/**
	 * Posts a BackgroundUpdater for the bitmap to the activity's UI thread, so the caller can run
	 * on any thread.
	 */
	public static void showBitmapOnUiThread(StickerActivity bgActivity, Bitmap wallpaper) {
		bgActivity.runOnUiThread(new BackgroundUpdater(bgActivity, wallpaper));
	}

	public final void saveBitmap(Bitmap finalBitmap) {
		Context context = getApplicationContext();
		Toast toast;
		// Returns before any path work unless Compat.Utils.storageGranted is true; onClickSave and a granted
		// permission result set it just before calling here.
		if (!Compat.Utils.storageGranted) {
			toast = Toast.makeText(this, R.string.permission_message, Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		String fileName = getString(R.string.saveFolderName);
		String imageSuffix = ".jpg";
		// The pattern plus ".jpg" gives a 19-character name (8 date digits, an underscore, 6 time
		// digits, 4 suffix characters), so two saves in the same second target the same file.
		String format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		String mFileFolderPath = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断SD卡是否可用
			Log.i("FileUtil", "SDAvailable");
			// The check at the top already returned when Compat.Utils.storageGranted is false, so this branch is
			// always taken here.
			if (Compat.Utils.storageGranted) {
				Compat.Utils.saveFolder = new File(
						Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
			}
			// If the folder is missing and mkdirs fails, mFileFolderPath stays empty, targetFile
			// stays null, and the "the file is null" toast ends the call.
			if (!Compat.Utils.saveFolder.exists()) {
				if (!Compat.Utils.saveFolder.mkdirs()) {
					Log.i("FileUtil", "mkdirs");
				} else {
					mFileFolderPath = Compat.Utils.saveFolder.getAbsolutePath();
				}
			} else {
				mFileFolderPath = Compat.Utils.saveFolder.getAbsolutePath();
			}
		} else// 如果SD卡不存在或无法使用
		{
			Log.i("FileUtil", "SDNotAvailable");
			// When external storage is not mounted, the file goes to the app's private files
			// directory instead.
			mFileFolderPath = context.getFilesDir().getPath();
		}
		File targetFile = null;
		if (!TextUtils.isEmpty(mFileFolderPath)) {
			String fileFullName = format + imageSuffix;
			targetFile = new File(mFileFolderPath, fileFullName);
		}
		if (targetFile == null) {
			toast = Toast.makeText(this, "the file is null", Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		// A null bitmap falls through without writing anything or showing any message.
		if (finalBitmap != null) {
			if (isSaving) {
				toast = Toast.makeText(this, R.string.permission_message, Toast.LENGTH_LONG);
				toast.show();
				return;
			}
			isSaving = true;
			// Try-with-resources closes the stream on every path; JPEG quality 100 is the highest
			// setting.
			try (FileOutputStream fos = new FileOutputStream(targetFile)) {
				finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				// 发送广播，通知刷新图库的显示
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(targetFile)));
				Toast.makeText(this, "saved in " + targetFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
				isSaving = false;
			} catch (IOException e) {
				e.printStackTrace();
				isSaving = false;
			}
		}
	}

	public void onClickSave(View view) {
		boolean check = true;
		// Before API 23, permissions are granted at install time, so this branch is always taken
		// there without a runtime request.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			Log.v("FileUtil", "Permission is granted");
			check = true;
		} else {
			Log.v("FileUtil", "Permission is revoked");
			// The code 456 has to match the case in onRequestPermissionsResult, which finishes the
			// save after the user answers; check becomes false so nothing is saved now.
			ActivityCompat.requestPermissions(this, new String[] {
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			}, 456);
			check = false;
		}

		if (check) {
			Compat.Utils.storageGranted = true;
			// createBitmap renders the photo with all stickers as they are placed at this moment.
			Bitmap finalBitmap = stickerView.createBitmap();
			saveBitmap(finalBitmap);
		}
	}

	public void onClickShare(View view) {
		Bitmap finalBitmap = stickerView.createBitmap();
		// Every share writes to the same cache/images/shared_image.png, replacing the previous
		// file.
		File file = new File(getCacheDir(), "images");
		Uri contentUri = null;
		try {
			if (file.exists() || file.mkdirs()) {
				File imagePath = new File(file, "shared_image.png");

				try (FileOutputStream fos = new FileOutputStream(imagePath)) {
					finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				}
				// The authority has to match a FileProvider declared for this package whose paths
				// cover the cache images folder, otherwise getUriForFile throws.
				contentUri = FileProvider
						.getUriForFile(StickerActivity.this, getPackageName() + ".fileprovider", imagePath);
			}
		} catch (IOException e) {

		}
		// contentUri stays null when the folder cannot be created or the write throws IOException,
		// which leads to the "Internal error" toast.
		if (contentUri != null) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

			/* Share Weblink */
			shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());

			// Lets the receiving app read the content URI without any storage permission of its
			// own.
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Set the MIME type
			shareIntent.setType("image/png");
			// Launch the Share UI
			startActivity(shareIntent);
		} else {
			Toast.makeText(this, "Internal error", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stickers);
		// Without extras, imagePosition keeps 0 and imagePath stays null.
		if (getIntent().getExtras() != null) {
			// When extras exist but a key is missing, the defaults -1 and "" apply.
			imagePosition = getIntent().getExtras().getInt("image_position", -1);
			imagePath = getIntent().getExtras().getString("image_path", "");
		}
		photoView = findViewById(R.id.backPhotoView);
		// Tapping the background photo clears focus from the sticker view.
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stickerView.clearFocus();
			}
		});
		stickerView = findViewById(R.id.sticker_view);

		RecyclerView rvHorizontalList = findViewById(R.id.rvHorizontalList);
		DividerItemDecoration h = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
		rvHorizontalList.addItemDecoration(h);
		LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		rvHorizontalList.setLayoutManager(lm);
		ArrayList<String> files = new ArrayList<>();
		AssetManager am = getAssets();
		try {
			if (am != null) {
				// list returns names relative to the folder, so each one gets the "stickers/"
				// prefix to form a full asset path for the adapter.
				String[] fileList = am.list("stickers");
				if (fileList != null) {
					for (String file : fileList) {
						files.add("stickers" + "/" + file);
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		StickerAdapter stickerAdapter = new StickerAdapter(files, stickerView);
		rvHorizontalList.setAdapter(stickerAdapter);

		RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap();
		requestBuilder.load(imagePath);
		requestBuilder.listener(new RequestListener() {
			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
				return false;
			}

			@Override
			public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
				// copy with true returns a new mutable ARGB_8888 bitmap, so the displayed image is
				// separate from the bitmap Glide delivered.
				Bitmap bitmap = ((Bitmap) resource).copy(Bitmap.Config.ARGB_8888, true);
				showBitmapOnUiThread(StickerActivity.this, bitmap);
				// Returning false in both callbacks lets Glide carry on with its own handling.
				return false;
			}
		});
		// preload has no view target, so the image reaches the screen only through the listener;
		// skipping both caches decodes it fresh on every creation.
		requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).preload();

		stickerView.configDefaultIcons();

		stickerView.setLocked(false);
		stickerView.setConstrained(true);

		// An interstitial is requested on every creation of this activity, and onResume asks
		// AdManager again on each resume.
		AdManager.getInstance().showInterstitial(this);
		// Makes the hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 456:
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Compat.Utils.storageGranted = true;
					Log.i("FileUtil", "PermissionAllowed");
					Bitmap finalBitmap = stickerView.createBitmap();
					saveBitmap(finalBitmap);
				} else {
					// Clears the shared flag, so saveBitmap would show the permission toast until
					// a later grant sets it again.
					Compat.Utils.storageGranted = false;
					Log.i("FileUtil", "PermissionDenied");
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	public void onClickBack(View view) {
		onBackPressed();
	}

	public void onClickHome(View view) {
		Intent intent = new Intent(this, MainActivity.class);
		// Passes the original extras back so MainActivity receives the same image, and finish
		// removes this screen from the back stack.
		intent.putExtra("image_position", imagePosition);
		intent.putExtra("image_path", imagePath);
		startActivity(intent);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hands this activity to AdManager after the framework teardown in super.onDestroy.
		AdManager.getInstance().attachActivity(this);
	}



	@Override
	public void onResume() {
		super.onResume();
		AdManager.getInstance().maybeShowAd(this);
	}

}
