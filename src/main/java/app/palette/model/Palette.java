/*
 * Value type for a titled array of ARGB colors with a premium flag, made parcelable so it can pass
 * between Android components. A lowercase, hyphenated key is derived from the title when it is
 * constructed.
 */
package app.palette.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class Palette implements Parcelable {

  public final String title;
  public final int[] colors;
  public final boolean premium;
  public final String key;

  public Palette(String title, int[] colors) {
    this(title, colors, false);
  }

  public Palette(String title, int[] colors, boolean premium) {
    this.title = title;
    this.colors = colors;
    this.premium = premium;
    // title must be non-null. For example, "Warm Tones" becomes "palette-warm-tones", so titles
    // that differ only in case or in space versus hyphen share a key.
    this.key = "palette-" + this.title.toLowerCase().replace(" ", "-");
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * key is left out because it follows from title, and colors are compared by content rather than
   * by array identity.
   */
  @Override public boolean equals(Object o) {
    if (!(o instanceof Palette)) return false;
    if (this == o) return true;
    final Palette palette = (Palette) o;
    return title.equals(palette.title)
        && Arrays.equals(colors, palette.colors)
        && premium == palette.premium;
  }

  @Override public int hashCode() {
    int result = title.hashCode();
    result = 31 * result + Arrays.hashCode(colors);
    result = 31 * result + ((Boolean) premium).hashCode();
    return result;
  }

  @Override public String toString() {
    return "Palette(title=" + title + ", colors=" + Arrays.toString(colors) + ", premium="
        + premium + ")";
  }

  /**
   * Fields are written in the order title, colors, then premium as 1 or 0. key is not written
   * because it is rebuilt from title.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(title);
    dest.writeIntArray(colors);
    dest.writeInt(premium ? 1 : 0);
  }
}
