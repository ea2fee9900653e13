package app.palette.picker;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.tool.colorpicker.view.ColorResultView;

/**
 * Lets the user pick a color by hue, saturation and value. Arguments: "id" (the picker id passed back),
 * "alpha" (false makes the color opaque) and "init_color" (the starting color). The activity must be a
 * ColorPickerCallback.
 */
public class ColorPickerDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener {

	public interface ColorPickerCallback {
		void onPaletteSelected(int picker, int color);

		void onPickerDismissed(int picker);
	}

	public int pickerId;
	public int alpha;
	// Hue in [0, 360), saturation and value in [0, 1].
	public final float[] hsv = new float[3];
	public ColorResultView resultView;
	public SeekBar hueBar;
	public SeekBar saturationBar;
	public SeekBar valueBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		this.pickerId = args.getInt("id");
		int initColor = args.getInt("init_color");
		this.alpha = args.getBoolean("alpha") ? Color.alpha(initColor) : 255;
		Color.colorToHSV(initColor, this.hsv);

		Context context = getActivity();
		float density = context.getResources().getDisplayMetrics().density;
		int pad = Math.round(16 * density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		// ColorResultView takes its measure specs as given, so it needs exact sizes.
		this.resultView = new ColorResultView(context, null);
		root.addView(this.resultView, new LinearLayout.LayoutParams(Math.round(240 * density), Math.round(48 * density)));

		this.hueBar = addBar(root, 360, Math.round(this.hsv[0]));
		this.saturationBar = addBar(root, 100, Math.round(this.hsv[1] * 100));
		this.valueBar = addBar(root, 100, Math.round(this.hsv[2] * 100));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.END);
		Button cancel = new Button(context);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(v -> dismiss());
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(v -> {
			((ColorPickerCallback) getActivity()).onPaletteSelected(this.pickerId, getColor());
			dismiss();
		});
		buttons.addView(cancel);
		buttons.addView(ok);
		root.addView(buttons);

		this.resultView.setColor(getColor());
		return root;
	}

	public SeekBar addBar(LinearLayout root, int max, int progress) {
		SeekBar bar = new SeekBar(root.getContext());
		bar.setMax(max);
		bar.setProgress(progress);
		bar.setOnSeekBarChangeListener(this);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return bar;
	}

	/**
	 * The color currently chosen.
	 */
	public int getColor() {
		return Color.HSVToColor(this.alpha, this.hsv);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user moves change the color, so an untouched bar keeps init_color exact.
		if(!fromUser) {
			return;
		}
		if(seekBar == this.hueBar) {
			this.hsv[0] = progress % 360;
		} else if(seekBar == this.saturationBar) {
			this.hsv[1] = progress / 100f;
		} else {
			this.hsv[2] = progress / 100f;
		}
		this.resultView.setColor(getColor());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Called after OK, on cancel and on any other dismissal.
		((ColorPickerCallback) getActivity()).onPickerDismissed(this.pickerId);
	}
}
