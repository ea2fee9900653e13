package app.ads.unit;

/**
 * Marker interface. AdManager2 casts the tag to MainActivity.
 */
public interface AdTag {

}
