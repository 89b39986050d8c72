package app.net.server;

import app.ui.MessageInfo;

public class MessageSendThread extends Thread {
    public final String message;
    public final LocalConnection context;

    public MessageSendThread(LocalConnection context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        ConnectionServer connectionServer = (ConnectionServer) context.service;
        MessageInfo messageInfo = new MessageInfo(context.getRemoteName(), message);
        connectionServer.broadcastMessage(-1, messageInfo);
    }
}
