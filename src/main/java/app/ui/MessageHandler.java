package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import d.a.a.k.transport.Message2;

/** Hands each posted packet (msg.obj) to the listener on the main thread. */
public class MessageHandler extends Handler {
    public Listener listener;

    public MessageHandler() {
        // Bound to the main looper, so handleMessage and the listener always run on the UI thread,
        // whatever thread posts the message.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        // A cleared listener drops the packets that still arrive.
        if (listener != null) {
            // msg.obj must be a Message2; any other object throws ClassCastException here.
            listener.onMessage((Message2) msg.obj);
        }
    }

    public interface Listener {
        void onMessage(Message2 message);
    }
}
