package app.cache.pool;

/**
 * Whether a pooled object is currently released to its pool.
 */
public abstract class PoolState {

	public static final class DefaultState extends PoolState {
		public volatile boolean released;
	}
}
