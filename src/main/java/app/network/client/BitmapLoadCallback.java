package app.network.client;

import android.graphics.Bitmap;

import d.a.a.k.transport.Message2;

public final class BitmapLoadCallback implements b.o.b.b_2.a {
    public final ClientConnection connection;
    public final Message2 message;

    public BitmapLoadCallback(ClientConnection connection, Message2 message) {
        this.connection = connection;
        this.message = message;
    }

    @Override
    public final void a(b.o.b.b_2 loader, Object obj) {
        ClientConnection clientConnection = this.connection;
        Message2 message2 = this.message;
        clientConnection.sendBitmapParts((Bitmap) obj, message2);
    }
}
