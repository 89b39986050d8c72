package app.net.server;

import android.graphics.Bitmap;

import d.a.a.k.transport.Message2;

/**
 * Sends one picture to one connection, off the calling thread, with the connection id taken from
 * the message.
 */
public class BitmapChunkThread extends Thread{
    public final LocalConnectionHandler owner;
    public final Message2 message;
    public final Bitmap bitmap;

    public BitmapChunkThread(LocalConnectionHandler owner,
                             Message2 message,
                             Bitmap bitmap) {
        super();
        this.owner = owner;
        this.message = message;
        this.bitmap = bitmap;
    }

    @Override
    public void run(){
        // The cast unboxes, so a message without "connectionId" throws NullPointerException here.
        int id = (Integer) message.params.get("connectionId");
        // a picture that can't be decoded is answered as a missing file (the error picture)
        if (bitmap == null) {
            ((ConnectionServer)owner.service).relayDataInts(id, null);
            return;
        }
        // the 256x256 icon is sent as 16 strips of 256x16 pixels
        for(int i = 0; i < 16;i++){
            // A new array for each strip: 256 * 16 = 4096 ints, one ARGB int per pixel.
            int[] output = new int[256 * 16];
            System.out.println(i);
            // Stride 256 equals the strip width, so rows pack with no gap. Strip i covers rows
            // i*16 to i*16+15, so strip 15 covers rows 240-255.
            bitmap.getPixels(output, 0, 256,
                    0, i * 16, 256, 16);
            ((ConnectionServer)owner.service).relayDataInts(id,output);
        }
    }
}
