/*
 * Lazily created, process-wide cached thread pool; the first getExecutor call builds the single
 * holder and later calls return the same executor.
 */
package app.subscription;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {

	public static volatile BackgroundExecutor instance = null;
	public ExecutorService executor;

	public BackgroundExecutor() {
		this.executor = Executors.newCachedThreadPool();
	}

	/**
	 * Synchronized so two first callers cannot each create a pool.
	 */
	public static synchronized ExecutorService getExecutor() {
		if (instance == null)
			instance = new BackgroundExecutor();
		return instance.executor;
	}
}
