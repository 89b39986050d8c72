/*
 * Hosts a room server as an Android service. On creation it finds an IPv4 address on a wlan
 * interface, starts a ConnectionServer on port 14412, and registers a local handler under id -1 as
 * the device's own participant. Commands arrive as broadcasts whose integer "action_extra" picks a
 * branch; each branch changes shared state (the join queue, the lookup queue, the download queue)
 * or starts a worker thread. Results come back through two MessageHandler listeners,
 * handleConnectionMessage and handleTransferMessage, which update the same queues and forward
 * messages to the room activity by broadcast. onStartCommand registers both receivers and builds
 * the notification objects the branches use, and stopServer unregisters the receivers and tears
 * everything down.
 */
package ru.obmedex.wifinet.room.server.back;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;

import app.share.Utils;

import app.share.AppSettings;
import app.network.client.ClientConnection;
import d.a.a.k.api.Identifiable;
import d.a.a.k.api.Sendable;
import d.a.a.k.api.ServiceCallback;
import app.db.MessageDatabase;
import app.net.server.ConnectionHandler;
import app.net.server.ConnectionServer;
import app.net.server.ConnectionLookupThread;
import app.net.server.IdThread;
import app.net.server.ListThread;
import app.net.server.LocalConnectionHandler;
import app.net.server.LookupThread;
import app.net.server.MessageSendThread;
import app.net.server.NotifyThread;
import app.net.server.SourceThread;
import app.net.server.StateThread;
import d.a.a.k.transport.ConnectionInfo;
import d.a.a.k.transport.Message2;
import d.a.a.k.transport.Param;
import d.a.a.k.transport.ProgressOutputStream;
import app.ui.MessageHandler;
import app.ui.MessageInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import ru.obmedex.wifinet.R;
import ru.obmedex.wifinet.room.client.ClientService;
import ru.obmedex.wifinet.room.server.ServerActivity;
import ru.obmedex.wifinet.start.mvp.StartActivity;

public class ServerService extends Service {
    /**
     * Holds the ConnectionServer created in onCreate; each use casts it back to that type.
     */
    public Identifiable server;
    /**
     * The intent from the latest onStartCommand; stopServer passes it to stopService.
     */
    public Intent serviceIntent;
    /**
     * Pending join requests, kept parallel with connectionNames, so every add or remove must touch
     * both lists at the same index. Index 0 is the request the activity is currently showing.
     */
    public List<Integer> connectionIds = new ArrayList<>();
    public List<String> connectionNames = new ArrayList<>();
    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Set by action 87654387 and cleared by 3645643. While false, join requests are queued without
     * a broadcast, and tapping the notification opens the room activity.
     */
    public boolean connected = false;
    /**
     * The LocalConnectionHandler registered under id -1 in onCreate; the branches cast it back to
     * that type.
     */
    public Sendable controller;
    /**
     * Counts code 315 parts since the head of messageQueue was last released;
     * handleTransferMessage resets it to 0 on each release.
     */
    public int counter = 0;
    /**
     * Lookup requests from action 312. Only the head has a lookup running; the next one is started
     * when handleTransferMessage releases the head.
     */
    public List<Message2> messageQueue = new ArrayList<>();
    /**
     * Queued file transfers. The head is the one whose ProgressOutputStream is set on the
     * controller and whose SourceThread is running.
     */
    public List<ProgressOutputStream.TransferInfo> downloads = new ArrayList<>();

    /**
     * Has no members, so a bound client gets only the binding itself and no way to call into the
     * service.
     */
    public class LocalBinder extends Binder {}

    /**
     * Registered in onStartCommand under this class's name as the filter action. A missing
     * "action_extra" reads as 0, which matches no case, so the broadcast is ignored.
     */
    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                int action = intent.getIntExtra("action_extra", 0);
                switch (action) {
                    case 515126:
                        stopServer();
                        break;
                    // Marks the own side as asleep, then starts a StateThread with the handler to
                    // act on the new state.
                    case 3645643: {
                        connected = false;
                        LocalConnectionHandler handler = (LocalConnectionHandler) controller;
                        handler.connectionState = ConnectionHandler.ConnectionState.SLEEP;
                        new StateThread(handler).start();
                        break;
                    }
                    // On connecting, the activity receives the own-id message 301, then the head
                    // join request if one was queued while disconnected, then one 306 per
                    // registered connection, which includes the local handler under id -1.
                    case 87654387: {
                        connected = true;
                        LocalConnectionHandler handler = (LocalConnectionHandler) controller;
                        handler.connectionState = ConnectionHandler.ConnectionState.CONNECTED;
                        new StateThread(handler).start();
                        Intent ownIdIntent = new Intent(ServerActivity.class.getName());
                        ownIdIntent.putExtra("action_extra", ConnectionInfo.buildMessage(301, -1, null, null));
                        sendBroadcast(ownIdIntent);
                        // Requests queued while disconnected were never broadcast, so only the
                        // head is shown now; the rest follow one at a time as each is answered.
                        if (connectionIds.size() > 0) {
                            Intent joinRequestIntent = new Intent(ServerActivity
                                    .class.getName());
                            joinRequestIntent.putExtra("action_extra", new Message2(
                                    786313,
                                    new Param("name", connectionNames.get(0))
                            ));
                            sendBroadcast(joinRequestIntent);
                        }
                        Intent activityIntent = new Intent(ServerActivity.class.getName());
                        ConnectionServer connectionServer = (ConnectionServer) server;
                        ArrayList<ConnectionInfo> infos = new ArrayList<>();
                        // the handlers' threads add and remove connections meanwhile, so the walk is over a copy
                        SparseArray<ServiceCallback> connections = connectionServer.connections.clone();
                        for (int i = 0; i < connections.size(); i++) {
                            ServiceCallback connection = connections.valueAt(i);
                            infos.add(new ConnectionInfo(connection.getConnectionId(), connection.getName(),
                                    connection.getState()));
                        }
                        // One broadcast is sent per connection. The same intent object is reused,
                        // and each putExtra overwrites the previous message, so each is sent as a copy.
                        for (int i = 0; i < infos.size(); i++) {
                            activityIntent.putExtra("action_extra",
                                    ConnectionInfo.toMessage(306, infos.get(i)));
                            sendBroadcast(new Intent(activityIntent));
                        }
                        break;
                    }
                    // Answers the head join request: 7987231 activates that connection and 7984563
                    // deactivates it. The code expects a queued request, because get(0) on an
                    // empty list throws IndexOutOfBoundsException.
                    case 7984563:
                    case 7987231: {
                        ConnectionServer connectionServer = (ConnectionServer) server;
                        connectionServer.connections.get(connectionIds.get(0)).setActive(
                                action == 7987231);
                        // Both lists drop index 0 together so ids and names stay aligned.
                        connectionIds.remove(0);
                        connectionNames.remove(0);
                        Intent joinQueueIntent = new Intent(ServerActivity.class.getName());
                        // 786313 with the next name tells the activity another request is waiting.
                        // 9473873 tells it the queue is now empty.
                        joinQueueIntent.putExtra("action_extra", connectionIds.size() > 0
                                ? new Message2(786313, new Param("name", connectionNames.get(0)))
                                : new Message2(9473873)
                        );
                        sendBroadcast(joinQueueIntent);
                        break;
                    }
                    // Cancels the running download by deleting its partial file, closing the
                    // stream and dropping the queue head. Because the head is removed before
                    // startNextDownload, the next entry starts, and later 318 parts for the
                    // cancelled transfer fail the identity check in handleTransferMessage.
                    // Notification 4220 is cancelled even when nothing was downloading.
                    case 3464327: {
                        LocalConnectionHandler handler = (LocalConnectionHandler) controller;
                        if (handler.downloader != null) {
                            ProgressOutputStream.TransferInfo info = handler.downloader.info;
                            File file = new File(info.path);
                            file.delete();
                            try {
                                handler.downloader.close();
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                            handler.downloader = null;
                            downloads.remove(0);
                            new ConnectionLookupThread(handler, info).start();
                            startNextDownload();
                        }
                        notificationManager.cancel(4220);
                        break;
                    }
                    case 743534:
                        // Starts a NotifyThread with the local handler.
                        new NotifyThread((LocalConnectionHandler) controller).start();
                        break;
                    // Reply sent from the notification. When inline RemoteInput results are
                    // present, the text is sent, echoed to the activity as 308 under this device's
                    // name, and notification 4214 is posted again under the same id; otherwise the
                    // text comes from the plain "message" extra.
                    case 19611: {
                        Bundle bundle;
                        LocalConnectionHandler handler = (LocalConnectionHandler) controller;
                        if ((bundle = RemoteInput.getResultsFromIntent(intent)) != null) {
                            new MessageSendThread(handler, bundle.getString("message")).start();
                            Intent messageIntent = new Intent(ServerActivity.class.getName());
                            messageIntent.putExtra("action_extra", new Message2(
                                    308,
                                    new Param("messageInfo", new MessageInfo(
                                            ((ConnectionServer) handler.service).getDeviceName(),
                                            bundle.getString("message")))
                            ));
                            sendBroadcast(messageIntent);
                            notificationManager.notify(4214,
                                    notificationBuilder.build());
                        }
                        else {
                            new MessageSendThread(handler,
                                    intent.getStringExtra("message")
                            ).start();
                        }
                        break;
                    }
                    // A LookupThread starts only when the queue was empty before this add, so at
                    // most one lookup runs at a time. Later entries are started from the 315
                    // branch of handleTransferMessage.
                    case 312:
                        messageQueue.add((Message2) intent
                                .getSerializableExtra("object"));
                        if (messageQueue.size() == 1) {
                            new LookupThread((LocalConnectionHandler) controller,
                                    messageQueue.get(0)).start();
                        }
                        break;
                    // Queues a download into the "Wi-Fi Net" folder under external storage, first
                    // picking a target name that no existing file uses.
                    case 316:
                        if (Utils.hasPermission(ServerService.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Message2 fileRequest = (Message2) intent
                                    .getSerializableExtra("object");
                            if (fileRequest != null) {
                                String path = (String) fileRequest.params.get("object");
                                File file = new File(path);
                                String directory = Environment.getExternalStorageDirectory().getAbsolutePath()
                                        + "/Wi-Fi Net/";
                                String dot = ".";
                                // The split is at the last dot, so "a.tar.gz" gives base "a.tar"
                                // and extension ".gz". A name with no dot, such as "README", gets
                                // pos equal to its length and an empty extension.
                                int pos = file.getName().lastIndexOf(dot);
                                if (pos < 0) {
                                    pos = file.getName().length();
                                }
                                String name, extension, targetPath;
                                // APP takes the name from the message, and FILE uses
                                // the file's own base name. Any other type gives an empty base
                                // name, so only the extension is left.
                                switch ((Message2.SourceType) fileRequest.params.get("object_type")) {
                                    case APP:
                                        name = (String) fileRequest.params.get("name");
                                        break;
                                    case FILE:
                                        name = file.getName().substring(0, pos);
                                        break;
                                    default:
                                        name = "";
                                        break;
                                }
                                extension = file.getName().substring(pos);
                                targetPath = directory + name + extension;
                                File targetFile = new File(targetPath);
                                // The suffix grows until the name is free. For example, with
                                // "song.mp3" and "song(1).mp3" already present, the loop settles
                                // on "song(2).mp3".
                                int copy = 1;
                                while (targetFile.exists()) {
                                    targetPath = directory
                                            + name
                                            + "(" + copy + ")"
                                            + extension;
                                    targetFile = new File(targetPath);
                                    copy++;
                                }
                                downloads.add(new ProgressOutputStream.TransferInfo(
                                        targetFile,
                                        file.getAbsolutePath(),
                                        (Integer) fileRequest.params.get("lookingConnectionId")
                                ));
                                // Only a download added to an empty queue is started here;
                                // otherwise startNextDownload reaches it later. If its file can't
                                // be created, the entry is dropped at once.
                                if (downloads.size() == 1) {
                                    if (ClientService.
                                            createFile(targetFile)) {
                                        LocalConnectionHandler handler = (LocalConnectionHandler) controller;
                                        ProgressOutputStream.TransferInfo info = downloads.get(0);
                                        try {
                                            handler.downloader = new ProgressOutputStream(info);
                                            new SourceThread(handler, info).start();
                                        }
                                        catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    else {
                                        downloads.remove(0);
                                    }
                                }
                            }
                        }
                        else {
                            Toast.makeText(getApplicationContext(),
                                    R.string.client_storage_permission_not_granted, Toast.LENGTH_LONG)
                                    .show();
                        }
                        break;
                    case 309:
                        // Starts an IdThread with the requesting connection id and the source
                        // type.
                        new IdThread((LocalConnectionHandler) controller,
                                (Integer) intent.getSerializableExtra("lookingConnectionId"),
                                (Message2.SourceType) intent.getSerializableExtra("object_type")
                        ).start();
                        break;
                    case 311: {
                        // Starts a ListThread; the "action" extra defaults to -1 when absent.
                        new ListThread((LocalConnectionHandler) controller,
                                (Message2.SourceType) intent.getSerializableExtra("object_type"),
                                intent.getStringExtra("object"), getPackageManager(),
                                intent.getIntExtra("action", -1)).start();
                        break;
                    }
                    // Resets the connection whose id is in the "connectionId" extra, read as -2
                    // when the extra is absent.
                    case 500:
                        ((ConnectionServer) server).connections.get(
                                intent.getIntExtra("connectionId", -2))
                                .reset();
                        break;
                    case 623632:
                        // The tap opens the room only while not connected. FLAG_ACTIVITY_NEW_TASK
                        // is needed to start an activity from a service context.
                        if (!connected) {
                            Intent roomIntent = new Intent(ServerService.this, ServerActivity.class);
                            roomIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(roomIntent);
                        }
                        break;
                    // Sent once the storage permission is granted later; onCreate sets the same
                    // flag when the permission is already held.
                    case 322:
                        ((LocalConnectionHandler) controller).storagePermission = true;
                        break;
                }
            }
        }
    };

    /**
     * Keeps the join queue in step with the server's join (786313) and leave (500) events. While
     * disconnected, a join is only queued. While connected it falls through into case 500 and is
     * broadcast only if it became the sole entry. For example, with an empty queue, A is added and
     * shown; B is then added and waits at size 2 until A is answered.
     */
    public void handleConnectionMessage(Message2 message) {
        Intent activityIntent = new Intent(ServerActivity.class.getName());
        switch (message.code) {
            case 786313:
                if (!connected) {
                    connectionIds.add((Integer) message.params.get("connectionId"));
                    connectionNames.add((String) message.params.get("name"));
                    break;
                }
            case 500:
                // Only reached for 786313 while connected, because the disconnected case already
                // hit its break.
                if (message.code == 786313) {
                    connectionIds.add((Integer) message.params.get("connectionId"));
                    connectionNames.add((String) message.params.get("name"));
                    if (connectionIds.size() != 1) {
                        break;
                    }

                    activityIntent.putExtra("action_extra", message);
                }
                else {
                    // For a leave, the entry is removed from both lists. Leaving from the head
                    // shows the next name, or 9473873 when the queue is empty. Leaving from
                    // further back is silent, and an id that isn't queued changes nothing.
                    for (int j = 0; j < connectionIds.size(); j++) {
                        // The cast of the Object param to int unboxes it, so the ids are compared
                        // by value rather than by reference.
                        if (connectionIds.get(j) == (int) message.params.get("connectionId")) {
                            connectionIds.remove(j);
                            connectionNames.remove(j);
                            switch (j) {
                                case 0:
                                    activityIntent.putExtra("action_extra", connectionIds.size() > 0 ?
                                            new Message2(786313,
                                                    new Param("name", connectionNames.get(0))) :
                                            new Message2(9473873));
                                    break;
                                default:
                                    return;
                            }
                            sendBroadcast(activityIntent);
                            return;
                        }
                    }
                    return;
                }
                sendBroadcast(activityIntent);
                break;
        }
    }

    /** The next queued download starts; one whose file can't be made is dropped. */
    public void startNextDownload() {
        // Each head whose file can't be created is removed, so the loop stops at the first
        // creatable entry or at an empty queue.
        while (downloads.size() > 0 && !ClientService.createFile(new File(downloads.get(0).path))) {
            downloads.remove(0);
        }
        if (downloads.size() > 0) try {
            ((LocalConnectionHandler) controller).downloader = new ProgressOutputStream(downloads.get(0));
            new SourceThread((LocalConnectionHandler) controller, downloads.get(0)).start();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles transfer events from the local handler and forwards them to the activity, except
     * codes 312 and 318, which clear notified.
     */
    public void handleTransferMessage(Message2 message) {
        Intent activityIntent = new Intent(ServerActivity.class.getName());
        boolean notified = true;
        switch (message.code) {
            case 312:
                ((LocalConnectionHandler) controller).loadIcons(getPackageManager(), message);
                notified = false;
                break;
            case 315:
                // The part number is stored before the increment, so a batch is numbered 0 to 15.
                // The 16th part, or any part without "dataIntPart", which marks the last part,
                // releases the head.
                message.params.put("counter", counter);
                counter++;
                // the queue head is attached and released after every 16th part or after the last part
                if (counter != 16
                        && message.params.get("dataIntPart") != null) {
                    break;
                }
                // The released head's type and object are attached so the activity knows which
                // lookup the parts belong to. Releasing expects a non-empty messageQueue.
                message.params.put("object_type", messageQueue.get(0).params.get("object_type"));
                message.params.put("object", messageQueue.get(0).params.get("object"));
                messageQueue.remove(0);
                // Starts the next queued lookup directly on the handler, keeping one lookup in
                // flight.
                if (messageQueue.size() > 0) {
                    ((LocalConnectionHandler) controller).lookupConnection(messageQueue.get(0));
                }
                counter = 0;
                break;
            case 318:
                notified = false;
                // The message carries the TransferInfo it belongs to, which is compared by
                // identity with the queue head.
                ProgressOutputStream.TransferInfo info =
                        (ProgressOutputStream.TransferInfo) message.params.get("downloadStream");
                // parts of a download that no longer runs (cancelled) are dropped
                if (downloads.isEmpty() || downloads.get(0) != info) break;
                // A null "dataBytePart" means the transfer has ended. An "exception" param selects
                // the not-found text instead of the downloaded text, and either way the next
                // download is started and the progress notification is removed.
                if (message.params.get("dataBytePart") == null) {
                    downloads.remove(0);
                    startNextDownload();
                    Toast.makeText(getApplicationContext(), (message.params.get("exception") == null
                                    ? getResources().getString(R.string.file_downloaded)
                                    + ": "
                                    : getResources().getString(R.string.file_not_found)
                                    + ": ")
                                    + info.path,
                            Toast.LENGTH_LONG).show();
                    notificationManager.cancel(4220);
                }
                else {
                    // The cancel button carries action 3464327, the cancel branch of
                    // actionReceiver.
                    Intent stopIntent = new Intent(ServerService.class.getName());
                    stopIntent.putExtra("action_extra",
                            3464327);
                    // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent
                    // across progress updates instead of creating a new one each time.
                    PendingIntent stopPendingIntent = PendingIntent.getBroadcast(
                            getApplicationContext(),
                            3464327,
                            stopIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
                    NotificationCompat.Action stop = new NotificationCompat.Action.Builder(
                            android.R.drawable.ic_menu_send,
                            getResources().getString(R.string.cancel),
                            stopPendingIntent)
                            .build();
                    NotificationCompat.Builder builder;
                    // Notification channels exist from Android O, so older versions build without
                    // a channel id.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder = new NotificationCompat.Builder(this,
                                "SERVER_SERVICE_CHANNEL");
                    }
                    else {
                        builder = new NotificationCompat.Builder(this);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        builder.setGroup("SERVER_SERVICE_GROUP");
                        builder.setGroupSummary(true);
                    }
                    builder.setSmallIcon(R.drawable.ic_cloud_download);
                    builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                    builder.setColor(getResources().getColor(R.color.colorWifiError));
                    builder.setOngoing(true);
                    builder.setAutoCancel(false);
                    builder.addAction(stop);
                    builder.setContentTitle(getResources().getString(R.string.loading)
                            + ": "
                            + info.sourcePath);
                    // The bar uses a maximum of 100 and shows the transfer's percent as a
                    // determinate value.
                    builder.setProgress(100, info.getPercent(), false);
                    // Reposting under id 4220 replaces the previous progress notification instead
                    // of stacking a new one.
                    notificationManager.notify(4220, builder.build());
                }
                break;
            case 319:
                // Removes the progress notification; the message is still forwarded to the
                // activity.
                notificationManager.cancel(4220);
                break;
        }

        if (notified) {
            activityIntent.putExtra("action_extra", message);
            sendBroadcast(activityIntent);
        }
    }

    /**
     * Resets every connection, including the local handler, closes the listening socket and
     * interrupts the server thread. Both receivers are then unregistered, so this must run only
     * after onStartCommand registered them and only once, or unregisterReceiver throws
     * IllegalArgumentException. StartActivity and ServerActivity are each sent 515126.
     */
    public void stopServer() {
        ConnectionServer connectionServer = (ConnectionServer) server;
        try {
            // each reset handler removes itself from connections, so the walk is over a copy
            SparseArray<ServiceCallback> connections = connectionServer.connections.clone();
            for (int i = 0; i < connections.size(); i++) {
                connections.valueAt(i).reset();
            }
            connectionServer.serverSocket.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        connectionServer.interrupt();
        unregisterReceiver(actionReceiver);
        unregisterReceiver(wifiStateReceiver);
        // Id 4214 is the service notification posted in onStartCommand.
        notificationManager.cancel(4214);
        stopSelf();
        stopService(serviceIntent);
        Intent startIntent = new Intent(StartActivity.class.getName());
        startIntent.putExtra("action_extra", new Message2(
                515126
        ));
        sendBroadcast(startIntent);
        Intent activityIntent = new Intent(ServerActivity.class.getName());
        activityIntent.putExtra("action_extra", new Message2(
                515126
        ));
        sendBroadcast(activityIntent);
    }

    /**
     * Listens for access point state changes; registered in onStartCommand and unregistered in
     * stopServer.
     */
    public BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to 14 when absent, which never triggers a stop.
            int state = intent.getIntExtra("wifi_state", 14);
            // 11: the access point has been disabled
            if (state == 11) {
                stopServer();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Stays null if no interface matches or if listing the interfaces throws SocketException.
        InetAddress address = null;
        try {
            search:
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                // Only interfaces whose name contains "wlan" are searched, and only a non-loopback
                // 4-byte (IPv4) address is taken. The labelled break leaves both loops at the
                // first match.
                if (intf.getName().contains("wlan")) {
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                    {
                        InetAddress inetAddress;
                        if (!(inetAddress = enumIpAddr.nextElement()).isLoopbackAddress() &&
                                inetAddress.getAddress().length == 4) {
                            address = inetAddress;
                            break search;
                        }
                    }
                }
            }
        }
        catch (SocketException ex) {
            Log.e("", ex.toString());
        }
        MessageHandler connectionMessageHandler = new MessageHandler();
        server = new ConnectionServer(
                this,
                address,
                14412,
                new AppSettings(getApplicationContext()),
                new MessageDatabase(getApplicationContext()),
                connectionMessageHandler);
        // The listener is set before the server thread starts, so no connection message arrives
        // before it is ready.
        connectionMessageHandler.listener = this::handleConnectionMessage;

        MessageHandler clientMessageHandler = new MessageHandler();
        ConnectionServer connectionServer = (ConnectionServer) server;
        LocalConnectionHandler handler = new LocalConnectionHandler(
                connectionServer.context,
                connectionServer,
                clientMessageHandler
        );
        // Registering the local handler under id -1 puts the device in the connection list sent on
        // connect and in the resets done by stopServer.
        connectionServer.connections.put(-1, handler);
        controller = handler;
        clientMessageHandler.listener = this::handleTransferMessage;

        ((ConnectionServer) server).start();
        PackageManager packageManager = getPackageManager();
        // Uninstalled packages are removed from the preferences before the shared app list is
        // built from them.
        Utils.removeUninstalledPackages(connectionServer.preferences, packageManager);
        handler.apps.addAll(ClientConnection.findApps(packageManager, connectionServer.preferences.getPackagesToShare(), null));
        // Without write permission the handler has no storage permission, until action 322 gives it.
        if (Utils.hasPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            ((LocalConnectionHandler) controller).storagePermission = true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /**
     * Registers the command and access point receivers, then posts the ongoing service
     * notification 4214 with a stop button, a tap action and, from Android N, an inline reply.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A non-exported receiver takes only this app's broadcasts, so the pending intents below
        // set the package explicitly.
        ContextCompat.registerReceiver(this, actionReceiver,
                new IntentFilter(ServerService.class.getName()),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        registerReceiver(wifiStateReceiver, new IntentFilter(
                "android.net.wifi.WIFI_AP_STATE_CHANGED"));

        serviceIntent = intent;
        notificationManager = (NotificationManager) this.getSystemService(
                NOTIFICATION_SERVICE);
        // From Android O a channel must exist before the builder can post to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("SERVER_SERVICE_CHANNEL",
                    "SERVER_SERVICE_CHANNEL", importance);
            notificationChannel.setDescription("SERVER_SERVICE_CHANNEL");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.CYAN);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder = new NotificationCompat.Builder(this,
                    "SERVER_SERVICE_CHANNEL");
        }
        else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        // The stop button sends 515126 to actionReceiver, which calls stopServer.
        Intent stopIntent = new Intent(ServerService.class.getName());
        stopIntent.setPackage(getPackageName());
        stopIntent.putExtra("action_extra", 515126);
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(),
                515126,
                stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        NotificationCompat.Action stopServer = new NotificationCompat.Action.Builder(
                android.R.drawable.ic_lock_power_off,
                "Отключить",
                stopPendingIntent)
                .build();

        // Tapping the notification sends 623632, which opens the room only while not connected.
        Intent topIntent = new Intent(ServerService.class.getName());
        topIntent.setPackage(getPackageName());
        topIntent.putExtra("action_extra", 623632);
        PendingIntent topPendingIntent = PendingIntent.getBroadcast(
                getApplicationContext(),
                623632,
                topIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        notificationBuilder.setSmallIcon(R.drawable.ic_server_cloud);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setColor(getResources().getColor(R.color.colorPrimaryLightBlue));
        // with no address found on a Wi-Fi interface the server listens on all of them: no IP is shown
        InetAddress address = ((ConnectionServer) server).address;
        notificationBuilder.setContentTitle(
                "Сервер запущен" + (address != null ? ". IP: " + address.getHostAddress() : ""));
        notificationBuilder.setContentText(
                "Нажмите, чтобы перейти в комнату"
        );
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setContentIntent(topPendingIntent);
        notificationBuilder.addAction(stopServer);

        // Inline replies through RemoteInput are supported in notifications from Android N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent messageIntent = new Intent(ServerService.class.getName());
            messageIntent.setPackage(getPackageName());
            messageIntent.putExtra("action_extra", 19611);
            PendingIntent messagePendingIntent = PendingIntent.getBroadcast(
                    getApplicationContext(),
                    19611,
                    messageIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            // The key "message" must match the key read by the 19611 branch of actionReceiver.
            RemoteInput remoteInput = new RemoteInput.Builder("message")
                    .setLabel("Введите сообщение")
                    .build();
            NotificationCompat.Action messageAction = new NotificationCompat.Action.Builder(
                    android.R.drawable.ic_menu_send,
                    "Написать",
                    messagePendingIntent)
                    .addRemoteInput(remoteInput)
                    .build();
            notificationBuilder.addAction(messageAction);
        }

        notificationManager.notify(4214, notificationBuilder.build());
        // START_NOT_STICKY means the system does not recreate the service after killing it, so the
        // server stays down until started again.
        return Service.START_NOT_STICKY;
    }
}
