/*
 * Empty interface; the stats client implements it and the fetcher uses it as its sink type.
 */
package app.stats;

public interface StatsSink {
}
