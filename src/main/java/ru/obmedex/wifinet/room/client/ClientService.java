/*
 * Runs the client side of a Wi-Fi room as an Android service: onCreate opens a ClientConnection to
 * port 14412 on the Wi-Fi gateway address, and onStartCommand posts an ongoing notification and
 * registers a receiver for broadcasts sent to this class's name, including those of the
 * notification's actions. actionReceiver maps each broadcast's integer action_extra code to a
 * request on the connection, mostly by starting one of the sender threads. dispatchEvent receives
 * the connection's messages through the MessageHandler and relays most of them as broadcasts to
 * StartActivity or ClientActivity. Two lists carry state between these paths, objectQueue for
 * object requests and downloadQueue for file downloads, and in each the head entry is the one in
 * progress. shutdown tears everything down once and is reached from the disconnect action, Wi-Fi
 * loss, server codes and onDestroy.
 */
package ru.obmedex.wifinet.room.client;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import app.share.Utils;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;

import app.share.AppSettings;
import app.network.client.ClientConnection;
import app.network.client.ConnectionContract;
import app.network.client.StreamCloser;
import app.network.client.SendObjectRequestThread;
import app.network.client.MessageSender;
import app.network.client.ServerRequestThread;
import app.network.client.SendMessageThread;
import app.network.client.HeartbeatThread;
import app.network.client.ObjectTypeSender;
import app.network.client.PasswordSender;
import app.network.client.SendCounterThread;
import app.network.client.StateSender;
import app.network.client.StatusSender;
import app.network.client.StopLookingThread;
import app.net.server.ConnectionHandler.ConnectionState;
import d.a.a.k.transport.ConnectionInfo;
import d.a.a.k.transport.Message2;
import d.a.a.k.transport.Message2.SourceType;
import d.a.a.k.transport.Param;
import d.a.a.k.transport.ProgressOutputStream;
import d.a.a.k.transport.ProgressOutputStream.TransferInfo;
import app.ui.MessageHandler;
import app.ui.MessageInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.obmedex.wifinet.R;
import ru.obmedex.wifinet.start.mvp.StartActivity;

public class ClientService extends Service {
    /**
     * Set in onStartCommand; used there for notification 4214 and in dispatchEvent and shutdown to
     * post or cancel notifications 4214 and 4220.
     */
    public NotificationManager notificationManager;
    /**
     * Kept as a field so the same connection notification can be posted again after an inline
     * reply.
     */
    public NotificationCompat.Builder notificationBuilder;

    /**
     * Kept so shutdown can pass the starting intent to stopService.
     */
    public Intent startIntent;

    /**
     * Stays -2 until a 301 message from the server sets it; the 87654387 case echoes it to
     * ClientActivity.
     */
    public int connectionId = -2;
    /**
     * Every use casts this to ClientConnection; shutdown sets it to null, and that null is what
     * makes later shutdown calls do nothing.
     */
    public ConnectionContract presenter;
    public MessageHandler eventDispatcher;

    // client

    public boolean connected = false;

    /**
     * Counts the parts reported by 315 messages for the head of objectQueue; it runs 0 to 15 and
     * is then reset.
     */
    public int counter = 0;
    /**
     * Object requests waiting to be sent; index 0 is the request in flight, and a new entry is
     * sent at once only when it lands in an empty list.
     */
    public List<Message2> objectQueue = new ArrayList<>();
    /**
     * Pending downloads; index 0 is the running one, whose ProgressOutputStream is held in the
     * connection's downloadStream.
     */
    public List<TransferInfo> downloadQueue = new ArrayList<>();

    /**
     * Binding yields an empty LocalBinder, so bound callers get no methods; all interaction goes
     * through broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The Wi-Fi manager is only used to find the gateway address that the client connects to.
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        eventDispatcher = new MessageHandler();
        // Routes every message the connection hands to the MessageHandler into dispatchEvent.
        eventDispatcher.listener = this::dispatchEvent;
        // The server is taken to be the Wi-Fi gateway, so the client must be on the server's
        // network when the service is created.
        presenter = new ClientConnection(this, Utils.getGatewayAddress(wm), 14412, new AppSettings(this), eventDispatcher);
        ((ClientConnection) presenter).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Registered as not exported, so only broadcasts from this app reach the receiver
        ContextCompat.registerReceiver(this, actionReceiver,
                new IntentFilter(ClientService.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);
        // This receiver listens for the system Wi-Fi state broadcast so a Wi-Fi shutdown ends the
        // session.
        registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));

        // Stored for the stopService call in shutdown.
        startIntent = intent;

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O on; older versions use the channel-less
        // builder in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id of the channel.
            String id = "client_service_channel";
            // The user-visible name of the channel.
            CharSequence name = id;
            // The user-visible description of the channel.
            String description = id;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            // Configure the notification channel.
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.CYAN);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);

            // The channel id here must match the id of the channel created just above, or the
            // notification has no channel on O and later.
            notificationBuilder = new NotificationCompat.Builder(this, "client_service_channel");
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }


        // Выйти из сети

        Intent disconnectIntent = new Intent(ClientService.class.getName());
        // Restricting the intent to this package makes the PendingIntent's broadcast reach only
        // this app, where actionReceiver picks it up.
        disconnectIntent.setPackage(getPackageName());
        // The code 12564235 selects the shutdown case in actionReceiver; using the same value as
        // the PendingIntent request code keeps it apart from the other PendingIntents built on the
        // same action, because extras alone do not make PendingIntents distinct and
        // FLAG_UPDATE_CURRENT would otherwise overwrite one with another.
        disconnectIntent.putExtra("action_extra", 12564235);
        PendingIntent disconnectMessageIntent = PendingIntent.getBroadcast(getApplicationContext(), 12564235,
                disconnectIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action disconnectAction =
                new NotificationCompat.Action.Builder(
                        android.R.drawable.ic_lock_power_off,
                        "Отключить",
                        disconnectMessageIntent
                ).build();

        // Ввод пароля

        Intent contentIntent = new Intent(ClientService.class.getName());
        contentIntent.setPackage(getPackageName());
        // Tapping the notification body broadcasts code 987457, which actionReceiver handles by
        // starting a PasswordSender with no password.
        contentIntent.putExtra("action_extra", 987457);
        PendingIntent contentMessageIntent =
                PendingIntent.getBroadcast(getApplicationContext(), 987457,
                        contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Внешний вид уведомления

        notificationBuilder.setSmallIcon(R.drawable.ic_server_cloud);
        // Ongoing and not auto-cancelled, the notification stays until shutdown cancels id 4214.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setColor(getResources().getColor(R.color.colorPrimaryLightBlue));
        notificationBuilder.setContentTitle("Вы подключены к серверу. IP: " + ((ClientConnection) presenter).host);
        notificationBuilder.setContentText("Нажмите, чтобы перейти в комнату");
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setOngoing(true);

        // Контент

        notificationBuilder.setContentIntent(contentMessageIntent);

        // Действия

        notificationBuilder.addAction(disconnectAction);

        // Inline reply with RemoteInput needs Android N or later, so older versions get no send
        // action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // Sending message
            Intent messageIntent = new Intent(ClientService.class.getName());
            messageIntent.setPackage(getPackageName());
            messageIntent.putExtra("action_extra", 19611);
            PendingIntent messagePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 19611,
                    messageIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Key for the string that's delivered in the action's intent.
            String KEY_TEXT_REPLY = "message";

            RemoteInput remoteInput = new RemoteInput.Builder(
                    KEY_TEXT_REPLY)
                    .setLabel("Введите сообщение")
                    .build();
            NotificationCompat.Action.Builder messageActionBuilder =
                    new NotificationCompat.Action.Builder(
                            android.R.drawable.ic_menu_send,
                            "Написать",
                            messagePendingIntent);
            messageActionBuilder.addRemoteInput(remoteInput);
            NotificationCompat.Action messageAction = messageActionBuilder.build();
            notificationBuilder.addAction(messageAction);
        }

        // Отобразить уведомление

        notificationManager.notify(4214, notificationBuilder.build());

        // START_NOT_STICKY keeps the system from recreating the service after it is killed, so a
        // lost process means a new start is needed to reconnect.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // shutdown's own stopSelf leads back here, but by then presenter is null and the second
        // call does nothing.
        shutdown();
        super.onDestroy();
    }

    public BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as WIFI_STATE_UNKNOWN, which matches no case and is ignored.
            final int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

            switch (state) {
                case WifiManager.WIFI_STATE_DISABLED:
                case WifiManager.WIFI_STATE_DISABLING:
                    // Both the disabling and the disabled state end the session; enabling or
                    // enabled states change nothing.
                    shutdown();
                    break;
            }
        }
    };

    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only intents that carry an action are processed; the action string itself is not
            // compared, since the filter already limits it to this class's name.
            if (action != null) {
                // The action_extra code picks the case; a missing extra reads as 0, which matches
                // no case.
                int actionCode = intent.getIntExtra("action_extra", 0);

                switch (actionCode) {
                    // Отправка сообщения
                    case 19611:
                        // Results are present only when the intent came from the notification's
                        // inline reply action.
                        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);

                        if (remoteInput != null) {
                            new MessageSender((ClientConnection) presenter, remoteInput.getString("message")).start();

                            // The sent text is echoed to ClientActivity as a 308 message with the
                            // local username, the same code dispatchEvent forwards for chat
                            // messages, so it is shown like any other message.
                            Intent messageIntent = new Intent(ClientActivity.class.getName());
                            messageIntent.putExtra("action_extra", new Message2(308,
                                    new Param("messageInfo",
                                            new MessageInfo(
                                                    ((ClientConnection) presenter).settings.getUsername(),
                                                    remoteInput.getString("message")
                                            )
                                    )));
                            sendBroadcast(messageIntent);
                            // Posting the same notification again under 4214 replaces the one the
                            // reply was typed into.
                            notificationManager.notify(4214, notificationBuilder.build());
                        } else {
                            // Without inline-reply results the text comes from a plain "message"
                            // string extra, so other senders can broadcast code 19611 directly.
                            new MessageSender((ClientConnection) presenter, intent.getStringExtra("message")).start();
                        }
                        break;
                    // Ввод пароля
                    case 987457:
                        // Code 987457 starts a PasswordSender with a null password, while 4631344
                        // passes the "password" extra instead.
                        new PasswordSender((ClientConnection) presenter, null).start();
                        break;
                    case 4631344:
                        new PasswordSender((ClientConnection) presenter, intent.getStringExtra("password")).start();
                        break;
                    // Запрос свойств файла
                    case 311:
                        ((ClientConnection) presenter).requestData(
                                getPackageManager(),
                                (SourceType) intent.getSerializableExtra("object_type"),
                                intent.getStringExtra("object"),
                                intent.getIntExtra("action", -1)
                        );
                        break;
                    // Запрос буффера
                    case 312:
                        // The head of objectQueue is the request in flight; a request added behind
                        // others is sent later by the 315 handling in dispatchEvent.
                        objectQueue.add((Message2) intent.getSerializableExtra("object"));

                        // A size of exactly 1 means nothing was in flight, so this request is sent
                        // now.
                        if (objectQueue.size() == 1) {
                            new SendMessageThread((ClientConnection) presenter, objectQueue.get(0)).start();
                        }
                        break;
                    // Вычеркиваем запрос из очереди
                    case 313:
                        // The request to strike is matched to queue entries by their "object"
                        // parameter.
                        Message2 message = (Message2) intent.getSerializableExtra("object");
                        String objectName = (String) message.params.get("object");
                        // If the matching request is already at the head, it is in flight, so a
                        // ServerRequestThread is started instead of removing it.
                        if (objectQueue.size() > 0 && objectName.equals(objectQueue.get(0).params.get("object"))) {
                            new ServerRequestThread((ClientConnection) presenter).start();
                        } else if (objectQueue.size() > 0 && !objectName.equals(objectQueue.get(0).params.get("object"))) {
                            // Otherwise the first later entry with the same object is removed;
                            // setting i to the size ends the loop after one removal, so duplicates
                            // further back stay queued.
                            for (int i = 1; i < objectQueue.size(); i++) {
                                if (objectName.equals(objectQueue.get(i).params.get("object"))) {
                                    objectQueue.remove(i);
                                    i = objectQueue.size();
                                }
                            }
                        }
                        break;
                    // Нужно загрузить файл
                    case 316:
                        // Without the storage permission no file is created and only a toast is
                        // shown.
                        if (Utils.hasPermission(ClientService.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Message2 objectMessage = (Message2) intent.getSerializableExtra("object");
                            if (objectMessage != null) {
                                // The "object" parameter is the file's path on the sending side;
                                // only its name part is used here.
                                String filePath = (String) objectMessage.params.get("object");

                                File from = new File(filePath);
                                File to;

                                // Every download goes into a "Wi-Fi Net" folder at the root of
                                // external storage.
                                String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Wi-Fi Net/";

                                // The extension starts at the last dot; a name with no dot gets an
                                // index equal to its length, so it has an empty extension, e.g.
                                // "notes" gives name "notes" and extension "".
                                int extensionIndex = from.getName().lastIndexOf(".");
                                if (extensionIndex < 0) extensionIndex = from.getName().length();
                                String name = "";

                                // A FILE keeps its own base name, e.g. "photo.jpg" gives "photo";
                                // an APP takes the separately sent "name" parameter but still the
                                // extension of the source file.
                                switch ((SourceType) objectMessage.params.get("object_type")) {
                                    case FILE:
                                        name = from.getName().substring(0, extensionIndex);
                                        break;
                                    case APP:
                                        name = (String) objectMessage.params.get("name");
                                        if (name != null) {
                                            // Slashes and the platform separator are replaced with
                                            // underscores so an app name cannot add folders to the
                                            // target path.
                                            name = name.replace('/', '_').replace(File.separatorChar, '_');
                                        }
                                        break;
                                }

                                String extension = from.getName().substring(extensionIndex);

                                to = new File(root + name + extension);

                                // Existing files are never overwritten: if "photo.jpg" exists the
                                // target becomes "photo(1).jpg", then "photo(2).jpg", and so on.
                                int i =1;
                                while (to.exists()) {
                                    to = new File(root + name + "(" + i + ")" + extension);
                                    i++;
                                }

                                // lookingConnectionId must be present as an Integer in the message
                                // parameters, since it is cast directly.
                                downloadQueue.add(new TransferInfo(to, from.getAbsolutePath(), (Integer) objectMessage.params.get("lookingConnectionId")));

                                // Only a download that is alone in the queue starts now; others
                                // wait for startNextDownload after the running one ends or is
                                // cancelled.
                                if (downloadQueue.size() == 1) {
                                    // If the empty target file cannot be created the entry is
                                    // dropped at once.
                                    if (createFile(to)) {
                                        ClientConnection clientConnection = (ClientConnection) presenter;
                                        TransferInfo transferInfo = downloadQueue.get(0);
                                        try {
                                            // The stream is stored on the connection before the
                                            // request thread starts, so incoming data has
                                            // somewhere to be written.
                                            clientConnection.downloadStream = new ProgressOutputStream(transferInfo);
                                            new SendObjectRequestThread(clientConnection, transferInfo).start();
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                            // A stream that cannot open the target file leaves the
                                            // queue empty again.
                                            downloadQueue.remove(0);
                                        }
                                    } else {
                                        downloadQueue.remove(0);
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.client_storage_permission_not_granted, Toast.LENGTH_LONG).show();

                        }
                        break;
                    case 320:
                        // Forwards the "counter" extra, 0 when missing, through a
                        // SendCounterThread.
                        new SendCounterThread((ClientConnection) presenter, intent.getIntExtra("counter", 0)).start();
                        break;
                    // Отключиться от сети
                    case 12564235:
                        shutdown();
                        break;
                    case 87654387:
                        // Marks the session as active before the state is sent, so later 306
                        // updates in dispatchEvent go to ClientActivity.
                        connected = true;

                        new StateSender((ClientConnection) presenter, ConnectionState.CONNECTED).start();

                        Intent event = new Intent(ClientActivity.class.getName());
                        // ClientActivity first gets a 301 carrying this client's connectionId.
                        event.putExtra("action_extra", ConnectionInfo.buildMessage(301, connectionId, null, null));
                        sendBroadcast(event);

                        event = new Intent(ClientActivity.class.getName());

                        // Then one 306 broadcast per known server; each send gets its own copy of
                        // the intent, because the next loop pass overwrites the extra on the
                        // shared one.
                        for (int i = 0; i < ((ClientConnection) presenter).connectedServers.size(); i++) {
                            event.putExtra("action_extra", ConnectionInfo.toMessage(306, ((ClientConnection) presenter).connectedServers.get(i)));
                            sendBroadcast(new Intent(event));
                        }

                        break;
                    // Отмена загрузки
                    case 3464327:
                        // Id 4220 is the download progress notification posted in the 318 case.
                        notificationManager.cancel(4220);
                        ClientConnection connection = ((ClientConnection)presenter);
                        // Nothing is cancelled when no download stream is open.
                        if (connection.downloadStream != null) {
                            String filePath = connection.downloadStream.info.path;

                            // Удаляем загружаемое файл
                            new File(filePath).delete();

                            try {
                                connection.downloadStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // The transfer info is read before downloadStream is cleared, since
                            // StopLookingThread needs it afterwards.
                            TransferInfo info = connection.downloadStream.info;

                            connection.downloadStream = null;
                            // The head of downloadQueue is taken to be the cancelled transfer;
                            // once it is gone, late 318 parts for it fail the identity check in
                            // dispatchEvent.
                            downloadQueue.remove(0);

                            new StopLookingThread(connection, info).start();
                            // Cancelling one download moves straight on to the next queued one.
                            startNextDownload();
                        }
                        break;
                    // Отправка статуса соединения
                    case 863513:
                        // Code 863513 sends the connection status through a StatusSender.
                        new StatusSender((ClientConnection) presenter).start();
                        break;
                    case 309:
                        // Both extras are read as Serializable and cast; lookingConnectionId may
                        // be null here, which the cast to Integer allows.
                        new ObjectTypeSender(
                                (ClientConnection) presenter,
                                (SourceType) intent.getSerializableExtra("object_type"),
                                (Integer) intent.getSerializableExtra("lookingConnectionId")
                        ).start();
                        break;
                    case 3645643:
                        // Clearing connected makes later 306 updates go to StartActivity again.
                        connected = false;
                        new StateSender((ClientConnection) presenter, ConnectionState.SLEEP).start();
                        break;
                    case 322:
                        // Code 322 starts a HeartbeatThread, while a 322 message from the
                        // connection is forwarded to ClientActivity in dispatchEvent.
                        new HeartbeatThread((ClientConnection) presenter).start();
                        break;
                }
            }
        }
    };

    // Обрабатывает сообщения от соединения с сервером
    public void dispatchEvent(Message2 message) {

        // A case that leaves intent null broadcasts nothing.
        Intent intent = null;

        switch (message.code) {
            case 100:
                // shutdown already clears the listener when presenter was set; clearing it here
                // covers the case where shutdown had already run.
                shutdown();
                eventDispatcher.listener = null;

                intent = new Intent(StartActivity.class.getName());
                intent.putExtra("action_extra", message);
                break;
            case 301:
                // The server assigns this client's connectionId in its 301 message, together with
                // its name and state.
                connectionId = (Integer) message.params.get("connectionId");

                ((ClientConnection)presenter).addServer(
                        (String) message.params.get("name"),
                        (ConnectionState) message.params.get("serverState")
                );

                // The server is told about storage access only when the permission is already
                // granted.
                if (Utils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))  // Если есть доступ к файлам:
                    ((ClientConnection)presenter).sendStoragePermission();

                // For entranceType 103 the message is rewritten to code 103 with the server name
                // added and sent to StartActivity; any other entrance type broadcasts nothing.
                if ((int) message.params.get("entranceType") == 103) {

                    intent = new Intent(StartActivity.class.getName());

                    message.code = 103;
                    message.addParams(new Param("name", ((ClientConnection)presenter).getServerName()));
                    intent.putExtra("action_extra", message);
                }
                break;
            case 306:
                ((ClientConnection)presenter).updateServer(
                        (Integer) message.params.get("connectionId"),
                        (String) message.params.get("name"),
                        (ConnectionState) message.params.get("state")
                );

                // Before the session is marked connected, server updates go to StartActivity;
                // afterwards, to ClientActivity.
                if (!connected)
                    intent = new Intent(StartActivity.class.getName());
                else
                    intent = new Intent(ClientActivity.class.getName());

                intent.putExtra("action_extra", message);
                break;
            case 312:
                // The server's object request is answered with the local storage-permission flag
                // added.
                message.params.put("storage_permission", Utils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                ((ClientConnection) presenter).requestObject(getPackageManager(), message);
                break;
            // Code 500 from the connection ends the session the same way as the disconnect action.
            case 500:
                shutdown();
                break;
            case 210:
            case 211:
                intent = new Intent(StartActivity.class.getName());
                intent.putExtra("action_extra", message);

                // The first 210 requests the file and app lists once, guarded by objectsRequested;
                // a later 210 is only forwarded to StartActivity.
                if (!((ClientConnection) presenter).objectsRequested && message.code == 210) {
                    ((ClientConnection) presenter).objectsRequested = true;
                    ((ClientConnection) presenter).requestData(getPackageManager(), SourceType.FILE, null, 0);
                    ((ClientConnection) presenter).requestData(getPackageManager(), SourceType.APP, null, 0);
                } else if (message.code == 211) {

                    // On 211 the session ends, but the 211 message is still broadcast to
                    // StartActivity below.
                    shutdown();

                    Toast.makeText(getApplicationContext(), R.string.request_denied, Toast.LENGTH_SHORT).show();
                }
                break;
            case 315:

                intent = new Intent(ClientActivity.class.getName());

                // The part count is attached before it is advanced, so ClientActivity sees 0 to
                // 15.
                message.params.put("counter", counter);

                // The compare uses the value before increment: when 15 parts have been counted, or
                // a part has no dataIntPart, the head request is finished, e.g. parts 0 to 14 pass
                // through and part 15 closes the request.
                if (counter++ == 15 || message.params.get("dataIntPart") == null) {
                    counter = 0;
                    // The finished request's type and object are copied into the message so
                    // ClientActivity knows which object the data belonged to.
                    message.params.put("object_type", objectQueue.get(0).params.get("object_type"));
                    message.params.put("object", objectQueue.get(0).params.get("object"));
                    objectQueue.remove(0);
                    // Removing the head lets the next queued request go out; this is how requests
                    // added behind others in the 312 case get sent.
                    if (objectQueue.size() > 0) {
                        ((ClientConnection) presenter).sendAsync(objectQueue.get(0));
                    }

                }
                intent.putExtra("action_extra", message);
                break;
            // A 316 message from the server is answered by sending the requested file through the
            // connection.
            case 316:
                ((ClientConnection)presenter).sendFile(message);
                break;
            case 318:
                // The TransferInfo in the message is compared by identity with the queue head, so
                // only parts of the running download are handled.
                TransferInfo transferInfo = (TransferInfo) message.params.get("downloadStream");
                // parts of a download that no longer runs (cancelled) are dropped
                if (downloadQueue.isEmpty() || downloadQueue.get(0) != transferInfo) break;
                // A part with no dataBytePart marks the end of the transfer, whether it succeeded
                // or failed.
                if (message.params.get("dataBytePart") == null) { // Конец
                    // The finished entry is removed before startNextDownload, which always works
                    // on index 0.
                    downloadQueue.remove(0);
                    startNextDownload();

                    // An "exception" parameter on the final part means the file was not received,
                    // so the not-found message is shown instead of the success message.
                    if (message.params.get("exception") == null) {
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(R.string.file_downloaded)
                                + ": "
                                + transferInfo.path,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(R.string.file_not_found)
                                + ": "
                                + transferInfo.path,
                                Toast.LENGTH_LONG).show();
                    }

                    // The progress notification is cleared once the transfer ends.
                    notificationManager.cancel(4220);
                } else {

                    // Отмена загрузки

                    Intent cancelIntent = new Intent(ClientService.class.getName());
                    // Like the connection notification's actions, the cancel intent is limited to
                    // this package and carries code 3464327, which actionReceiver handles as a
                    // download cancel.
                    cancelIntent.setPackage(getPackageName());
                    cancelIntent.putExtra("action_extra", 3464327);
                    PendingIntent cancelIntentPI = PendingIntent.getBroadcast(
                            getApplicationContext(), 3464327,
                            cancelIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );

                    NotificationCompat.Action action =
                            new NotificationCompat.Action.Builder(
                                    android.R.drawable.ic_menu_send,
                                    getResources().getString(R.string.cancel),
                                    cancelIntentPI
                            ).build();

                    NotificationCompat.Builder progressBuilder;
                    // The progress notification uses the same channel created in onStartCommand on
                    // O and later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        progressBuilder = new NotificationCompat.Builder(this, "client_service_channel");
                    } else {
                        progressBuilder = new NotificationCompat.Builder(this);
                    }

                    // Grouping with a summary is applied only from Android N on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        progressBuilder.setGroup("client_service_group");
                        progressBuilder.setGroupSummary(true);
                    }

                    progressBuilder.setSmallIcon(R.drawable.ic_cloud_download);
                    progressBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                    progressBuilder.setColor(getResources().getColor(R.color.colorWifiError));
                    progressBuilder.setAutoCancel(false);
                    progressBuilder.setOngoing(true);

                    // Действия

                    progressBuilder.addAction(action);

                    progressBuilder.setContentTitle(getResources().getString(R.string.loading) + ": " + transferInfo.sourcePath);
                    // A determinate bar with maximum 100 shows transferInfo.getPercent() as its
                    // progress.
                    progressBuilder.setProgress(100, transferInfo.getPercent(), false);

                    // Every data part reposts id 4220, which replaces the previous progress
                    // notification rather than adding a new one.
                    notificationManager.notify(4220, progressBuilder.build());
                }
                break;
            case 319:
                // Code 319 just removes the progress notification.
                notificationManager.cancel(4220);
                break;

            // These codes are forwarded to ClientActivity unchanged.
            case 308:
            case 310:
            case 321:
            case 322:

                intent = new Intent(ClientActivity.class.getName());
                intent.putExtra("action_extra", message);
                break;
        }

        if (intent != null) {
            sendBroadcast(intent);
        }
    }

    public void shutdown() {
        // presenter becomes null below, so only the first call does the work and later calls from
        // onDestroy, Wi-Fi loss or server codes do nothing.
        if (presenter != null) {
            // A stream closer is started only when the connection has a socket to close.
            if (((ClientConnection)presenter).socket != null) {
                new StreamCloser((ClientConnection) presenter).start();
            }

            presenter = null;
            // Clearing the listener stops the connection's later messages from reaching
            // dispatchEvent.
            eventDispatcher.listener = null;

            // Both screens get a 500 message so each can react to the session ending.
            Intent event = new Intent(ClientActivity.class.getName());
            event.putExtra("action_extra", new Message2(500));
            sendBroadcast(event);
            // setAction replaces the action on the same intent, so the second broadcast goes to
            // StartActivity's action instead.
            event.setAction(StartActivity.class.getName());
            event.putExtra("action_extra", new Message2(500));
            sendBroadcast(event);

            // The receivers registered in onStartCommand are removed before the service stops.
            unregisterReceiver(actionReceiver);
            unregisterReceiver(wifiStateReceiver);

            // Removes the connection notification posted under 4214.
            notificationManager.cancel(4214);

            // Stopping the service leads to onDestroy, which calls shutdown again to no effect.
            stopSelf();
            stopService(startIntent);
        }
    }

    // Client

    /** The next queued download starts; one whose file can't be made is dropped. */
    public void startNextDownload() {
        // Entries whose target file cannot be created are dropped one by one until a usable head
        // is found or the queue is empty.
        while (downloadQueue.size() > 0 && !createFile(new File(downloadQueue.get(0).path))) {
            downloadQueue.remove(0);
        }
        // The head gets a fresh stream on the connection and a request thread, as in the 316 case
        // of actionReceiver.
        if (downloadQueue.size() > 0) try {
            ((ClientConnection) presenter).downloadStream = new ProgressOutputStream(downloadQueue.get(0));
            new SendObjectRequestThread((ClientConnection) presenter, downloadQueue.get(0)).start();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            downloadQueue.remove(0);
            // After a failed stream open the head is dropped and the next entry is tried by
            // recursion, once per failing entry.
            startNextDownload();
        }
    }

    /**
     * Создаёт файл и недостающие родительские папки
     * @param file Файл, который нужно создать
     * @return true - если файл создан, false - если нет
     */
    public static boolean createFile(File file) {
        try {
            // False is returned when the file has no parent, when a missing parent folder cannot
            // be made, or when an IOException occurs.
            if (file.getParentFile() != null && (file.getParentFile().exists() || file.getParentFile().mkdirs())) {
                // createNewFile returns false when the file already exists, so a download target
                // is never reused.
                return (file.createNewFile());
            }

            return false;
        } catch (IOException e) {
            e.printStackTrace();

            return false;
        }
    }

    // Binder

    public class LocalBinder extends Binder {

    }
}
