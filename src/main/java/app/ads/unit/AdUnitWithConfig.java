/*
 * Ad units carrying an AdTag, which AdPool passes between units and casts to MainActivity.
 */
package app.ads.unit;

import android.app.Activity;

public interface AdUnitWithConfig {
    AdTag getTag();

    void init(Activity activity, AdTag tag);

    void setTag(AdTag tag);
}
