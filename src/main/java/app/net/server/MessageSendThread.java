package app.net.server;

import app.ui.MessageInfo;

public class MessageSendThread extends Thread {
    public final String message;
    public final LocalConnectionHandler owner;

    public MessageSendThread(LocalConnectionHandler owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        ConnectionServer connectionServer = (ConnectionServer) owner.service;
        // -1 is the host's own id, so every listed connection gets the message except one with id
        // -1.
        connectionServer.broadcastMessage(-1, new MessageInfo(owner.getName(), message));
    }
}
