package app.network.client;

import android.graphics.Bitmap;

import androidx.loader.content.Loader;

import d.a.a.k.transport.Message2;

/**
 * Passes a loaded thumbnail to sendBitmapParts, which answers a null result as a missing picture.
 */
public final class BitmapLoadCallback implements Loader.OnLoadCompleteListener {
    public final ClientConnection connection;
    public final Message2 message;

    public BitmapLoadCallback(ClientConnection connection, Message2 message) {
        this.connection = connection;
        this.message = message;
    }

    @Override
    public final void onLoadComplete(Loader loader, Object data) {
        connection.sendBitmapParts((Bitmap) data, message);
    }
}
