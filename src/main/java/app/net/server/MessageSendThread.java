package app.net.server;

import app.ui.MessageInfo;

public class MessageSendThread extends Thread {
    public final String message;
    public final LocalConnectionHandler context;

    public MessageSendThread(LocalConnectionHandler context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        ConnectionServer connectionServer = (ConnectionServer) context.service;
        MessageInfo messageInfo = new MessageInfo(context.getName(), message);
        connectionServer.broadcastMessage(-1, messageInfo);
    }
}
