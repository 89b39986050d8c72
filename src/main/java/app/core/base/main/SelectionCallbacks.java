package app.core.base.main;

import app.freeobjects.FreeObjectsSheet;
import d.a.a.k.transport.Message2;

/**
 * What the shared-objects sheet and its adapters ask of the screen that shows them. The object is
 * a file path for FILE and a package name for APP.
 */
public interface SelectionCallbacks extends FreeObjectsSheet.SelectionListener {
    /**
     * Opens the selection drawer on the page of the given type; null leaves the page unchanged.
     */
    void onEdit(Message2.SourceType type);

    /**
     * Shows the given shared object in the selection drawer.
     */
    void onOpen(Message2.SourceType type, String object);

    /**
     * Stops sharing the given object.
     */
    void onRemove(Message2.SourceType type, String object);
}
