package app.main.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;

public class PromoTextWatcher implements TextWatcher {

	public final MainActivity activity;

	public PromoTextWatcher(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Checks the code after each change; unlike the Done action it shakes the field only at 15
	 * characters.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		MainActivity.handlePromoInput(activity, true);
	}
}
