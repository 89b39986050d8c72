package d.a.a.k.api;

import app.net.server.ConnectionHandler;
import d.a.a.k.transport.Message2;
import app.ui.MessageInfo;

import java.util.ArrayList;

public interface ServiceCallback {
    void sendChunk(Boolean exception, byte[] byte_part, Long output_stream);
    void sendEvent(int type, Message2.SourceType state, String path);
    void addItem(MessageInfo message);
    ArrayList getItems(Message2.SourceType type);
    void removeIds(int[] item);
    void updateState(int connectionId, String name, ConnectionHandler.ConnectionState state);
}
