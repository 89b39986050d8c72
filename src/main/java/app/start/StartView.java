package app.start;

/**
 * The start screen's view methods, which StartActivity implements; callers cast it to
 * StartActivity.
 */
public interface StartView {
    void setMainActionIcon(int resourceId);

    void setTextById(int textViewId, String text);

    void showToast(int text);

    void hideFab(int resourceId);

    void showFab(int fabId);

    void hideView(int resourceId);

    void showView(int resourceId);

    void registerSupplicantReceiver();
}
