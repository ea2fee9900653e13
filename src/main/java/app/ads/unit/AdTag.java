package app.ads.unit;

/**
 * Marker interface. AdPool casts the tag to MainActivity.
 */
public interface AdTag {

}
