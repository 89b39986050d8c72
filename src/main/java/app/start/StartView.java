package app.start;

/**
 * Marker type; callers cast it to StartActivity.
 */
public interface StartView {
}
