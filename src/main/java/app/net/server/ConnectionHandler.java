package app.net.server;

import android.os.Message;
import android.util.SparseArray;

import app.ui.MessageInfo;
import d.a.a.k.api.Readable;
import d.a.a.k.api.ServiceCallback;
import d.a.a.k.transport.AppItem;
import d.a.a.k.transport.ConnectionInfo;
import d.a.a.k.transport.MessageInputStream;
import d.a.a.k.transport.MessageOutputStream;
import d.a.a.k.transport.Message2;
import d.a.a.k.transport.Message2.SourceType;
import d.a.a.k.transport.Param;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Serves one client socket. run() reads packets on its own thread, and every outgoing packet goes
 * through the writer, which any thread may call.
 */
public class ConnectionHandler implements Runnable, ServiceCallback {
    public Socket socket;
    //Output stream.
    public MessageOutputStream writer;
    //Input stream.
    public MessageInputStream reader;
    //Reference to the server.
    public Readable host;
    //Set to true once the remote device has sent code 322: its storage permission is granted.
    public boolean storagePermission = false;
    //Set while a connection request of entrance type 102 is pending.
    public boolean awaitingApproval = false;
    //The name of the connected device.
    public String name = "";
    //The state of the connected device.
    public ConnectionState state = ConnectionState.BIND;
    //The id of this connection.
    public int connectionId;
    //The id of the connection this device is looking at, -2 if none.
    public int lookingConnectionId = -2;
    //List of files available for the connected device.
    public ArrayList<String> files = new ArrayList<String>();
    //List of app packages available for the connected device.
    public ArrayList<AppItem> apps = new ArrayList<AppItem>();

    /**
     * Counts the picture parts sent and wraps after 16, so it stays between 0 and 15.
     */
    public int counter = 0;
    //A boolean indicating if the device is active.
    public volatile boolean connected = false;

    public enum ConnectionState implements Serializable {BIND, CONNECTED, SLEEP, DISCONNECTED}

    @Override
    public void setFileList(int action, SourceType type, ArrayList list, boolean storagePermission) {
        // The storage flag is only added for file lists. App lists go out without it.
        Message2 packet = new Message2(310, new Param("object", list), new Param("object_type", type), new Param("action", action));
        if (type == SourceType.FILE) {
            packet.addParams(new Param("storage_permission", storagePermission));
        }
        writer.enqueue(packet);
    }

    @Override
    public void sendChunk(Boolean exception, byte[] dataBytePart, Long size, int sourceId) {
        // Null arguments are left out of the packet, so the receiver only sees the fields that
        // were given.
        Message2 packet = new Message2(318, new Param("connectionId", sourceId));
        if (exception != null) {
            packet.addParams(new Param("exception", exception));
        }
        if (dataBytePart != null) {
            packet.addParams(new Param("dataBytePart", dataBytePart));
        }
        if (size != null) {
            packet.params.put("size", size);
        }
        writer.enqueue(packet);
    }

    @Override
    public void cancelPictureRequest(int connectionId) {
        writer.enqueue(new Message2(313, new Param("connectionId", connectionId)));
    }

    @Override
    public void requestPicture(int connectionId, SourceType type, String object) {
        writer.enqueue(new Message2(312, new Param("connectionId", connectionId), new Param("object_type", type), new Param("object", object)));
    }

    @Override
    public void addItem(MessageInfo messageInfo) {
        writer.enqueue(new Message2(308, new Param("messageInfo", messageInfo)));
    }

    @Override
    public void sendFile(int targetConnectionId, String object) {
        writer.enqueue(new Message2(316, new Param("targetConnectionId", targetConnectionId), new Param("object", object)));
    }

    @Override
    public void cancelTransfer() {
        writer.enqueue(new Message2(319));
    }

    @Override
    public void notifyStorageGranted() {
        writer.sendCode(322);
    }

    @Override
    public void reset() {
        // The read loop in run() then ends and does its cleanup: the connection is taken off the
        // list and its leaving is broadcast.
        try {
            // Force a exception on the next reader.readMessage()
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasStoragePermission() {
        return storagePermission;
    }

    @Override
    public int getConnectionId() {
        return connectionId;
    }

    @Override
    public ConnectionState getState() {
        return state;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The reader is only made in run(), so it stays null until the thread starts.
     */
    public ConnectionHandler(Readable hostRef, Socket socket, int connectionId) throws IOException {
        host = hostRef;
        this.socket = socket;
        this.connectionId = connectionId;
        // The writer needs nothing from the other side: it exists before the connection is listed
        writer = new MessageOutputStream(socket.getOutputStream());
    }

    @Override
    public ArrayList getItems(SourceType type) {
        // Any other source type has no list and gets null.
        switch (type) {
            case FILE:
                return files;
            case APP:
                return apps;
            default:
                return null;
        }
    }

    @Override
    public int getLookingConnectionId() {
        return lookingConnectionId;
    }

    @Override
    public boolean isActive() {
        return connected;
    }

    @Override
    public void setActive(final boolean active) {
        // This runs on a thread of its own, so packet handling goes on while the answer and the
        // state list are sent.
        new Thread() {
            @Override
            public void run() {
                awaitingApproval = false;
                // active before the answer: the guest's first packets follow it at once
                state = (connected = active) ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
                // 210 lets the guest in and 211 turns it away.
                writer.sendCode(active ? 210 : 211);
                if (active) {
                    // other threads add and remove connections meanwhile, so the walk is over a copy
                    SparseArray<ServiceCallback> connections = ((ConnectionServer) host).connections.clone();
                    for (int i = 0; i < connections.size(); i++) {
                        ServiceCallback connection = connections.valueAt(i);
                        if (connections.valueAt(i).isActive()) {
                            // This looks up this handler in the copy and sends the guest every
                            // active connection, including itself, since connected is already
                            // true.
                            connections.get(connectionId).updateState(connection.getConnectionId(), connection.getName(), connection.getState());
                        }
                    }
                }
            }
        }.start();
    }

    @Override
    public void updateState(int connectionId, String remoteName, ConnectionState state) {
        writer.enqueue(ConnectionInfo.buildMessage(306, connectionId, remoteName, state));
    }

    /**
     * The loop ends when the socket is closed or a read throws. Either way, the steps after the
     * loop always run once.
     */
    @Override
    public void run() {
        try {
            InputStream in = socket.getInputStream();
            reader = new MessageInputStream(in);
            while (!socket.isClosed()) {
                try {
                    // Brief pause between reads
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    handlePacket(reader.readMessage());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException | RuntimeException e) {
            // a packet that fails ends the link as a lost socket does: closed and taken off the list
            e.printStackTrace();
        }
        if (!socket.isClosed()) {
            try {
                socket.close();
                // A null reader means the input stream failed before it was wrapped, so only the
                // socket is closed.
                if (reader != null) {
                    reader.close();
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Mark the writer as closed
        if (writer != null) {
            // The writer is flagged even when the socket was already closed by reset().
            writer.closed = true;
        }
        ConnectionServer service = (ConnectionServer) host;
        // A guest that leaves while its request waits for approval is reported with code 500, so
        // the pending request for this id can be dropped.
        if (awaitingApproval) {
            Message message = new Message();
            message.obj = new Message2(500, new Param("connectionId", connectionId));
            service.messageQueue.sendMessage(message);
        }
        // The handler is removed before the broadcast, so the others hear of the leaving only
        // after it is off the list.
        service.connections.remove(connectionId);
        service.broadcastState(connectionId, ConnectionState.DISCONNECTED);
    }

    //Sends a part of int data to the remote device.
    @Override
    public void sendPicturePart(int[] pixels) {
        counter++;
        if (counter == 16) {
            counter = 0;
        }
        writer.enqueue(new Message2(315, new Param("dataIntPart", pixels)));
    }

    /*
     * Handles a packet received from the remote device.
     * Until the device is active only codes 300, 103 and 305 are accepted.
     */
    public final void handlePacket(Message2 msg) {
        // A null packet is ignored. Until setActive(true), any code other than 300, 103 and 305 is
        // dropped without an answer.
        if (msg == null || !connected && msg.code != 300 && msg.code != 103 && msg.code != 305) {
            return;
        }
        switch (msg.code) {
            // Hello packet. With entrance type 101 the guest is let in at once. With 102 it waits
            // for approval, posted as 786313. Any other type waits for a 103 packet.
            case 300: {
                name = (String) msg.params.get("name");
                // State of the host's own connection, which has the id -1
                ConnectionState serverState = ConnectionState.DISCONNECTED;
                ConnectionServer connectionServer = (ConnectionServer) host;
                SparseArray<ServiceCallback> connections = connectionServer.connections.clone();
                for (int i = 0; i < connections.size(); i++) {
                    ServiceCallback connection = connections.valueAt(i);
                    if (connection.getConnectionId() == -1) {
                        serverState = connection.getState();
                        break;
                    }
                }
                // Preparing a response packet with local device information
                Message2 response = new Message2(
                        301, new Param("connectionId", connectionId),
                        new Param("name", ((ConnectionServer) host).getDeviceName()),
                        new Param("serverState", serverState),
                        new Param("entranceType", ((ConnectionServer) host).preferences.getEntranceType())
                );
                writer.enqueue(response);
                switch (((ConnectionServer) host).preferences.getEntranceType()) {
                    case 101:
                        setActive(true);
                        break;
                    case 102:
                        awaitingApproval = true;
                        Message message = new Message();
                        message.obj = ConnectionInfo.buildMessage(786313, connectionId, name, null);
                        ((ConnectionServer) host).messageQueue.sendMessage(message);
                        break;
                }
                ((ConnectionServer) host).broadcastStateChange(connectionId, name, state);
                break;
            }
            case 103: {
                // Password check
                // a password lets in only where the room asks for one (not where the host lets in)
                if (connected) {
                    // A guest that is already in just gets 210 again.
                    setActive(connected);
                } else if (((ConnectionServer) host).preferences.getEntranceType() == 103) {
                    // A packet without a password does not match, so the guest is turned away with
                    // 211.
                    setActive(((ConnectionServer) host).preferences.prefs.getString("ROOM_PASSWORD", "")
                            .equals(msg.params.get("password")));
                }
                break;
            }
            case 305: {
                String newName = (String) msg.params.get("name");
                ConnectionState state = (ConnectionState) msg.params.get("state");
                // A null name or state keeps the old value here, but the broadcast below passes on
                // the values as received.
                if (newName != null) {
                    name = newName;
                }
                if (state != null) {
                    this.state = state;
                }
                ((ConnectionServer) host).broadcastStateChange(connectionId, newName, state);
                break;
            }
            case 307: {
                // The sender's name is taken from this connection, not from the packet.
                String text = (String) msg.params.get("message");
                MessageInfo messageInfo = new MessageInfo(name, text);
                ((ConnectionServer) host).broadcastMessage(connectionId, messageInfo);
                break;
            }
            case 309: {
                // Sets the connection this device is looking at
                if (msg.params.get("lookingConnectionId") != null) {
                    // The looked-at id changes even when no object type is sent. The list is only
                    // forwarded when both are present.
                    lookingConnectionId = (int) msg.params.get("lookingConnectionId");
                }
                if (lookingConnectionId != -2 && msg.params.get("object_type") != null) {
                    ((ConnectionServer) host).forwardObjectList(connectionId, lookingConnectionId, (SourceType) msg.params.get("object_type"));
                }
                break;
            }
            case 311: {
                // Action 0 adds the objects, any other action removes them
                ArrayList object;
                SourceType object_type = (SourceType) msg.params.get("object_type");
                switch (object_type) {
                    case FILE: {
                        object = (ArrayList) msg.params.get("object");
                        if ((int) msg.params.get("action") != 0) {
                            files.removeAll(object);
                        } else {
                            files.addAll(object);
                        }
                        break;
                    }
                    case APP: {
                        object = (ArrayList) msg.params.get("object");
                        if ((int) msg.params.get("action") != 0) {
                            // Items are removed by matching version. After a removal, i steps back
                            // because later items shift down, and j jumps to the end to stop the
                            // inner loop.
                            for (int i = 0; i < apps.size(); i++) {
                                AppItem pkg = apps.get(i);
                                for (int j = 0; j < object.size(); j++) {
                                    if (pkg.version.equals(((AppItem) object.get(j)).version)) {
                                        apps.remove(i);
                                        j = object.size();
                                        i--;
                                    }
                                }
                            }
                        } else {
                            apps.addAll((ArrayList<AppItem>) object);
                        }
                        break;
                    }
                    default:
                        object = null;
                }
                // Watchers only hear of file and app changes. Other types are dropped.
                if (object != null) ((ConnectionServer) host)
                        .updateObjects(connectionId, object_type, (int) msg.params.get("action"), object);
                break;
            }
            case 312: {
                // a picture asked of no one or of a user who left is answered as a missing one
                ServiceCallback source = ((ConnectionServer) host).connections.get(lookingConnectionId);
                if (source == null) ((ConnectionServer) host).relayDataInts(connectionId, null);
                else source.requestPicture(connectionId,
                        (SourceType) msg.params.get("object_type"),
                        (String) msg.params.get("object"));
                break;
            }
            case 313: {
                ServiceCallback source = ((ConnectionServer) host).connections.get(lookingConnectionId);
                if (source != null) source.cancelPictureRequest(connectionId);
                break;
            }
            case 314: {
                ((ConnectionServer) host).relayDataInts((int) msg.params.get("targetConnectionId"),
                        (int[]) msg.params.get("dataIntPart"));
                break;
            }
            case 316: {
                String object = (String) msg.params.get("object");
                // a file asked of a user who left is answered as not found
                ServiceCallback source = ((ConnectionServer) host).connections.get((int) msg.params.get("lookingConnectionId"));
                if (source == null) ((ConnectionServer) host).sendDataToConnection(true, connectionId, null, null, (int) msg.params.get("lookingConnectionId"));
                else source.sendFile(connectionId, object);
                break;
            }
            case 317: {
                ((ConnectionServer) host).sendDataToConnection((Boolean) msg.params.get("exception"),
                        (int) msg.params.get("targetConnectionId"),
                        (byte[]) msg.params.get("dataBytePart"),
                        (Long) msg.params.get("size"), connectionId);
                break;
            }
            case 319: {
                ServiceCallback source = ((ConnectionServer) host).connections.get((int) msg.params.get("lookingConnectionId"));
                if (source != null) source.cancelTransfer();
                break;
            }
            case 320: {
                // Sends up to 20 stored messages
                writer.enqueue(new Message2(321, new Param("messageInfo",
                        ((ConnectionServer) host).messageHistory.loadMessages((int) msg.params.get("counter"), 20))));
                break;
            }
            case 322: {
                storagePermission = true;
                // The watchers are told on another thread, so reading from this socket goes on
                // meanwhile.
                new ConnectionNotifyThread((ConnectionServer) host, connectionId).start();
                break;
            }
        }
    }
}
