/*
 * Marker type for the start screen's presenter; it declares no methods.
 */
package app.start;

public interface StartPresenter {
}
