/*
 * Empty marker interface; it declares no methods.
 */
package app.model;

public interface Tagged {
}
