/*
 * Builds object pools that fall back to a factory when the fixed-size pool underneath is empty,
 * and that record on Poolable objects whether they are currently released. create wraps a
 * SimplePool of the given size and pairs it with a resetter that does nothing.
 */
package app.cache.pool;

import android.util.Log;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;

public final class FactoryPools {
	public static final Resetter<Object> EMPTY_RESETTER =
			new Resetter<Object>() {
				@Override
				public void reset(Object object) {
					// Do nothing.
				}
			};

	@SuppressWarnings("unchecked")
	public static <T extends Poolable> Pool<T> create(
			int size, Factory<T> factory) {
		// The double cast lets the one Object resetter serve any T, which works because its reset
		// ignores the argument.
		return new TrackedPool<>(new SimplePool<T>(size), factory, (Resetter<T>) (Resetter<?>) EMPTY_RESETTER);
	}

	public interface Resetter<T> {
		void reset(T object);
	}

	public interface Factory<T> {
		T create();
	}

	public interface Poolable {
		PoolState getPoolState();
	}

	public static final class TrackedPool<T> implements Pool<T> {
		public final Factory<T> factory;
		public final Resetter<T> resetter;
		public final Pool<T> delegate;

		public TrackedPool(
				Pool<T> delegate, Factory<T> factory,
				Resetter<T> resetter) {
			this.delegate = delegate;
			this.factory = factory;
			this.resetter = resetter;
		}

		@Override
		public T acquire() {
			T result = delegate.acquire();
			// An empty pool is not an error here; the factory supplies a new instance instead.
			if (result == null) {
				result = factory.create();
				if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
					Log.v("FactoryPools", "Created new " + result.getClass());
				}
			}
			// The cast requires getPoolState to return a PoolState.DefaultState; any other
			// PoolState type throws ClassCastException.
			if (result instanceof Poolable) {
				Poolable inst = (Poolable) result;
				((PoolState.DefaultState) inst.getPoolState()).released = false;
			}
			return (T) result;
		}

		@Override
		public boolean release(T instance) {
			if (instance instanceof Poolable) {
				((PoolState.DefaultState) ((Poolable) instance).getPoolState()).released = true;
			}
			// The object is marked released and reset before it goes back; delegate.release
			// returns false when the pool is full, and the object is then not kept.
			resetter.reset(instance);
			return delegate.release(instance);
		}
	}
}
