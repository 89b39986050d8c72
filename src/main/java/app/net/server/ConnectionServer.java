package app.net.server;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import app.share.AppSettings;
import app.ui.MessageHandler;
import app.ui.MessageInfo;
import d.a.a.k.api.Readable;
import d.a.a.k.api.Identifiable;
import d.a.a.k.api.ServiceCallback;
import app.net.server.ConnectionHandler.ConnectionState;
import app.db.MessageDatabase;
import d.a.a.k.transport.Message2.SourceType;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Random;

/*
 * Accepts client sockets and relays packets between the connections.
 */
public class ConnectionServer extends Thread implements Identifiable, Readable {

    public ServerSocket serverSocket;
    /*
     * The accept thread, every handler's thread and the service read and change the connections:
     * each call holds the server's lock, and so do the walks over them below (elsewhere a walk is
     * over a copy).
     */
    public SparseArray<ServiceCallback> connections = new SparseArray<ServiceCallback>() {
        @Override
        public void put(int key, ServiceCallback value) {
            synchronized (ConnectionServer.this) {
                super.put(key, value);
            }
        }

        @Override
        public ServiceCallback get(int key, ServiceCallback valueIfKeyNotFound) {
            synchronized (ConnectionServer.this) {
                return super.get(key, valueIfKeyNotFound);
            }
        }

        @Override
        public void delete(int key) {
            synchronized (ConnectionServer.this) {
                super.delete(key);
            }
        }

        @Override
        public int size() {
            synchronized (ConnectionServer.this) {
                return super.size();
            }
        }

        @Override
        public ServiceCallback valueAt(int index) {
            synchronized (ConnectionServer.this) {
                return super.valueAt(index);
            }
        }

        @Override
        public SparseArray<ServiceCallback> clone() {
            synchronized (ConnectionServer.this) {
                return super.clone();
            }
        }
    };
    public AppSettings preferences;
    public Context context;
    public MessageDatabase messageHistory;
    public MessageHandler messageQueue;
    public int port;
    public InetAddress address;

    public ConnectionServer(Context context, InetAddress address, int port, AppSettings preferences, MessageDatabase messageHistory, MessageHandler messageQueue) {
        this.context = context;
        this.address = address;
        this.port = port;
        this.preferences = preferences;
        this.messageHistory = messageHistory;
        this.messageQueue = messageQueue;
    }

    @Override
    public void run() {
        try {
            // A backlog of 0 makes ServerSocket use its default queue length. The socket listens
            // only on the given address.
            serverSocket = new ServerSocket(this.port, 0, address);
            while (!serverSocket.isClosed()) {
                Socket socket = serverSocket.accept();
                ConnectionHandler connectionHandler = new ConnectionHandler(this, socket, generateConnectionId());
                // The handler is listed before its thread starts, so the packets it handles first
                // already find it on the list.
                connections.put(connectionHandler.getConnectionId(), connectionHandler);
                Log.d("Server", connectionHandler.getName() + ", " + connectionHandler.getConnectionId());
                new Thread(connectionHandler).start();
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Generate an id for a new socket.
    public final synchronized int generateConnectionId() {
        int connectionId = new Random().nextInt(Integer.MAX_VALUE);
        boolean isTaken = true;
        while (isTaken && connections.size() > 0) {
            isTaken = false;
            for (int i = 0; i < connections.size(); i++) {
                if (connections.valueAt(i).getConnectionId() == connectionId) {
                    isTaken = true;
                    connectionId = new Random().nextInt(Integer.MAX_VALUE);
                    break;
                }
            }
        }
        return connectionId;
    }

    public String getDeviceName() {
        return preferences.getRoomName();
    }

    /**
     * Every connection looking at connectionId gets the change. The storage flag comes from the
     * connection that changed.
     */
    public synchronized void updateObjects(int connectionId, SourceType object_type, int action, ArrayList object) {
        for (int i = 0; i < connections.size(); i++) {
            ServiceCallback connectionHandler = connections.valueAt(i);
            if (connectionHandler.getLookingConnectionId() == connectionId) {
                connectionHandler.setFileList(
                        action, object_type, object, connections.get(connectionId).hasStoragePermission()
                );
            }
        }
    }

    /**
     * The connection that changed is left out. The others get its id, name and state.
     */
    public synchronized void broadcastStateChange(int connectionId, String newName, ConnectionState newState) {
        for (int i = 0; i < connections.size(); i++) {
            if (connectionId != connections.valueAt(i).getConnectionId()) {
                connections.valueAt(i).updateState(connectionId, newName, newState);
            }
        }
    }

    public synchronized void broadcastMessage(int connectionId, MessageInfo messageInfo) {
        for (int i = 0; i < connections.size(); i++) {
            if (connectionId != connections.valueAt(i).getConnectionId()) {
                connections.valueAt(i).addItem(messageInfo);
            }
        }
    }

    /**
     * sourceId tells the receiver which connection the chunk came from.
     */
    public void sendDataToConnection(Boolean exception, int targetId, byte[] dataBytePart, Long size, int sourceId) {
        ServiceCallback connectionHandler = connections.get(targetId);
        // the receiver may have left meanwhile
        if (connectionHandler == null) return;
        connectionHandler.sendChunk(exception, dataBytePart, size, sourceId);
    }

    public void relayDataInts(int targetId, int[] pixels) {
        ServiceCallback connectionHandler = connections.get(targetId);
        // the receiver may have left meanwhile
        if (connectionHandler != null) connectionHandler.sendPicturePart(pixels);
    }

    /**
     * Only the state is sent, with a null name.
     */
    public synchronized void broadcastState(int connectionId, ConnectionState state) {
        for (int i = 0; i < connections.size(); i++) {
            if (connectionId != connections.valueAt(i).getConnectionId()) {
                connections.valueAt(i).updateState(connectionId, null, state);
            }
        }
    }

    public void cancelPictureRequest(int connectionIdLooking, int connectionId) {
        connections.get(connectionId).cancelPictureRequest(connectionIdLooking);
    }

    /**
     * The viewer gets the looked-at connection's whole list as action 0 (add), with that
     * connection's storage flag.
     */
    public void forwardObjectList(int connectionIdToAdd, int connectionIdToSendTo, SourceType sourceType) {
        ServiceCallback connectionHandlerToAdd = connections.get(connectionIdToAdd);
        ServiceCallback connectionHandlerToSendTo = connections.get(connectionIdToSendTo);
        // the looked-at user may have left meanwhile
        if (connectionHandlerToSendTo == null) return;
        connectionHandlerToAdd.setFileList(0, sourceType, connectionHandlerToSendTo.getItems(sourceType),
                connectionHandlerToSendTo.hasStoragePermission());
    }
}
