/*
 * Wraps any non-null object as a Glide cache key that compares and hashes by that object and feeds
 * the bytes of its toString output into the disk cache digest.
 */
package app.cache.key;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

/** A key based on an Object. */
public final class ObjectKey implements Key {

	public final Object object;

	public ObjectKey(Object object) {
		Preconditions.checkNotNull(object, "Argument must not be null");
		this.object = object;
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {
		// Two objects with equal toString output map to the same disk entry even when equals tells
		// them apart.
		messageDigest.update(object.toString().getBytes(CHARSET));
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ObjectKey) {
			ObjectKey other = (ObjectKey) o;
			return object.equals(other.object);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return object.hashCode();
	}

	@Override
	public String toString() {
		return "ObjectKey{" + "object=" + object + '}';
	}
}
