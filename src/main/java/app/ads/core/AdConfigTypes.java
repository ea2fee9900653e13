package app.ads.core;

import app.ads.network.AdNetworkInfo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class AdConfigTypes {
	/**
	 * Constants are lowercase, so name() and valueOf() use these exact spellings.
	 */
	public enum AdFormat {
		interstitial,
		rewarded,
		banner
	}

	// Runtime type of AdNetworkInfo[] for JSON parsing
	public static Type formatType = new TypeToken<AdNetworkInfo[]>(){}.getType();
}
