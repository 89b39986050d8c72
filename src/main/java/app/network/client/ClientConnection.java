package app.network.client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Message;

import androidx.loader.content.Loader;

import app.share.AppSettings;
import app.share.ThumbnailLoader;
import app.share.Utils;
import app.net.server.ConnectionHandler.ConnectionState;
import d.a.a.k.transport.AppItem;
import d.a.a.k.transport.ConnectionInfo;
import d.a.a.k.transport.FileInput;
import d.a.a.k.transport.Message2;
import d.a.a.k.transport.MessageInputStream;
import d.a.a.k.transport.MessageOutputStream;
import d.a.a.k.transport.Param;
import d.a.a.k.transport.ProgressOutputStream;
import app.ui.MessageHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Client side of a connection. run() opens the socket, incoming messages go through handleMessage,
 * and outgoing ones are queued on objectWriter. objectWriter stays null until the socket is open,
 * so the send helpers only work after that.
 */
public class ClientConnection extends Thread implements ConnectionContract {

    /* Current Socket to interact with specified server */
    public Socket socket;

    /* Output stream for all outgoing data */
    public MessageOutputStream objectWriter;

    /* Input stream for all incoming data */
    public MessageInputStream objectReader;

    /* Previously connected servers */
    public List<ConnectionInfo> connectedServers = new ArrayList<>();

    /* I/O threads are queued and started one after another. */
    public ArrayList<Thread> streamThreads = new ArrayList<>();

    public boolean isStopped = false;

    /* Specified stream to save file from server */
    public ProgressOutputStream downloadStream;

    /* Current host to establish connection with server */
    public String host;

    /* Current port to establish connection with server */
    public int port;

    /* Application settings to get some information about current state */
    public AppSettings settings;

    /* Handler to send current app component information and callbacks to it */
    public MessageHandler handler;

    /* Current application context */
    public Context context;

    /* Whether the reserve host has already been tried */
    public boolean reserveTried = false;

    /* Whether the shared files and apps have been sent to the server */
    public boolean objectsRequested = false;

    public ClientConnection(Context context, String host, int port,
                            AppSettings settings, MessageHandler handler) {
        this.context = context;
        this.host = host;
        this.port = port;
        this.settings = settings;
        this.handler = handler;
    }


    /** Handle message received from server. It will interpret the message code and
     * do additional work on behalf with connection or will send information to the
     * current app component. */
    public static void handleMessage(ClientConnection connection, Message2 packet) {

        // A null read gives the handler nothing.
        if (packet == null)
            return;

        // Every packet reaches the handler unless message.obj is cleared below.
        Message message = new Message();
        message.obj = packet;

        switch (packet.code) {
            // The running file thread is always at index 0 of streamThreads, so only it is
            // interrupted and sendFile stops sending.
            case 319:
                synchronized (connection.streamThreads) {
                    if (!connection.streamThreads.isEmpty()) connection.streamThreads.get(0).interrupt();
                }
                break;

            case 318:

                // Проверяем можем ли писать в исходящий поток; a transfer begins with the part that
                // carries its size and takes parts of its own source only, so the rest of a cancelled
                // file is not written into the next one; a cancel may clear downloadStream at any time
                ProgressOutputStream stream = connection.downloadStream;
                // connectionId must be present. A part that fails this test is not written, but it
                // still reaches the handler, without the downloadStream param.
                if (stream != null && packet.params.get("connectionId").equals(stream.info.sourceId)
                        && (stream.writeCount > 0 || packet.params.get("size") != null || packet.params.get("dataBytePart") == null)) {
                    ProgressOutputStream.TransferInfo info = stream.info;
                    packet.params.put("downloadStream", info);

                    if (packet.params.get("dataBytePart") == null) { // Последняя пачка байт
                        try {
                            // A part without data ends the transfer: the stream is closed and the
                            // file at info.path is deleted.
                            stream.close();

                            File file = new File(info.path);
                            file.delete();
                            // Clear the field only if it still holds this stream, since another
                            // transfer may have replaced it.
                            if (connection.downloadStream == stream) connection.downloadStream = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else { // Не последняя пачка байт
                        if (packet.params.get("size") != null) {
                            // Only the first part of a file carries its size.
                            stream.info.totalSize = (Long) packet.params.get("size");
                            System.out.println("File Size: " + (stream.info.totalSize / 1024.0f) + " кб");
                        }

                        try {
                            stream.write((byte[]) packet.params.get("dataBytePart"));

                            if (stream.closed) {
                                // The handler gets null once the stream has closed itself after
                                // this write, and an empty array otherwise, so the data bytes are
                                // not passed on.
                                packet.params.put("dataBytePart", null);
                                if (connection.downloadStream == stream) connection.downloadStream = null;

                            } else {
                                packet.params.put("dataBytePart", new byte[0]);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Защищаем лобби от обилия callback'ов
                        if (info.getPercent() - info.previousProgress == 0 && !stream.closed)
                            message.obj = null;
                    }
                }
                break;
        }

        if (message.obj != null)
            connection.handler.sendMessage(message);
    }


    /** Find all user apps on device and collect those in preference */
    public static ArrayList<AppItem> findApps(PackageManager pm, String preference, String targetPkgName) {

        // Application List
        List<ResolveInfo> launcherActivities = Utils.getLauncherActivities(pm);

        // Current selected apps
        ArrayList<AppItem> selectedApps = new ArrayList<>();

        // Split Preferences
        String[] settingApps = preference.split(";");

        // Filter
        for (ResolveInfo info : launcherActivities) {
            // System apps are skipped. FLAG_SYSTEM is the lowest bit, so the masked value is 0 or
            // 1.
            if ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) // это одно из приложений системы
                continue;

            String packageName = info.activityInfo.packageName;

            // With a target package, only that package is returned and the preference is ignored.
            // Otherwise every package named in the semicolon-separated preference is returned.
            if (targetPkgName != null) {
                if (packageName.equals(targetPkgName))
                    selectedApps.add(new AppItem((String) info.loadLabel(pm), info.activityInfo.applicationInfo.publicSourceDir,
                            info.activityInfo.packageName, null));

            } else {
                if (Arrays.asList(settingApps).contains(packageName)) {
                    selectedApps.add(new AppItem((String) info.loadLabel(pm), info.activityInfo.applicationInfo.publicSourceDir,
                            info.activityInfo.packageName, null));
                }
            }
        }

        // Order follows the launcher activity list, not the preference.
        return selectedApps;
    }

    /* Return server name to which we are currently connected */
    public String getServerName() {
        // addServer stores the current server with id -1, and the first such entry is returned.
        for (int i = 0; i < connectedServers.size(); i++) {

            // This "-1" means we are currently connected to this server
            if (connectedServers.get(i).connectionId == -1) {
                return connectedServers.get(i).name;
            }
        }

        return "<unknown server>";
    }

    /** Sends the message asynchronously. */
    public void sendAsync(Message2 message) {
        new SendMessageThread(this, message).start();
    }

    /** Queues a thread that sends the file in parts of 64 KB. */
    public void sendFile(Message2 message) {

        // Create Common I/O Thread
        Thread newThread = new Thread(() -> {
            File file = new File((String)message.getParam("object"));
            // i counts the parts and goes into the counter param. A 150 000-byte file reads as 65
            // 536, 65 536 and 18 928 bytes, giving counters 0, 1 and 2.
            int i = 0;
            try {
                long fileLength = file.length();
                FileInputStream inputStream = new FileInput(file);
                byte[] bytes = new byte[65536];

                // Only this first message carries the size; the messages built after each accepted
                // part omit it.
                Message2 fileMessage = new Message2(317,
                        Param.create("targetConnectionId", message.getParam("targetConnectionId")),
                        Param.create("size", fileLength));

                // the part that carries the size is sent even for an empty file
                while (inputStream.read(bytes) != -1 || i == 0) {
                    fileMessage.addParams(Param.create("dataBytePart", bytes));
                    fileMessage.addParams(Param.create("counter", i));

                    // Wait 2 ms before each attempt and retry until the writer accepts the message;
                    // an interrupt here is the receiver's cancel (319), and the rest is not sent
                    InterruptedException interruption = null;
                    boolean slept;
                    try {
                        Thread.sleep(2);
                        slept = true;
                    } catch (InterruptedException ie) {
                        break;
                    }

                    while (true) {
                        if (!slept) {
                            interruption.printStackTrace();
                            slept = true;
                            continue;
                        }

                        // false means the writer did not take the message, so the same part is
                        // retried after 2 ms.
                        if (!objectWriter.enqueue(fileMessage)) {
                            try {
                                Thread.sleep(2);
                                slept = true;
                            } catch (InterruptedException ie) {
                                interruption = ie;
                                slept = false;
                            }
                            continue;
                        }

                        // Fresh buffer and message for the next part, without the size param.
                        bytes = new byte[65536];
                        fileMessage = new Message2(317,
                                Param.create("targetConnectionId", message.getParam("targetConnectionId")));
                        i++;
                        break;
                    }
                }

                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure is reported to the receiver with an exception flag instead of the
                // remaining parts.
                objectWriter.enqueue(new Message2(317,
                        Param.create("targetConnectionId", message.getParam("targetConnectionId")),
                        Param.create("exception", true)));
            }

            // Делаем каноничное закрытие
            synchronized (streamThreads) {
                // The finishing thread is always at index 0. Removing it and starting the next
                // keeps one transfer running at a time.
                streamThreads.remove(0);
                if (streamThreads.size() > 0) {
                    streamThreads.get(0).start();
                }
            }
        });

        // Adding created INPUT/OUTPUT thread to the current thread list
        synchronized (streamThreads) {
            // Start at once only when the queue was empty; otherwise the thread ahead starts this
            // one when it ends.
            streamThreads.add(newThread);
            if (streamThreads.size() == 1) {
                newThread.start();
            }
        }
    }

    /**
     * Sends a bitmap on its own thread as 16 strips of 16 rows, 256 * 16 = 4096 pixels each. The
     * bitmap must be at least 256 pixels wide and tall, or getPixels throws.
     */
    public final void sendBitmapParts(Bitmap bitmap, Message2 message) {
        new Thread() {
            @Override
            public void run() {
                // connectionId must be an Integer param of the request.
                int connectionId = (Integer) message.params.get("connectionId");
                // a picture that can't be decoded is answered as a missing file (the error picture)
                if (bitmap == null) {
                    objectWriter.enqueue(new Message2(314, new Param("targetConnectionId", connectionId)));
                    return;
                }

                /* Перебираем всё изображение и порциями отсылаем его на клиент. */
                for (int i = 0; i < 16; i++) {
                    int[] pixels = new int[4096];
                    System.out.println(i);
                    // Strip i covers rows i * 16 to i * 16 + 15, so strip 3 starts at row 48.
                    bitmap.getPixels(pixels, 0 , 256, 0, i * 16, 256, 16);
                    objectWriter.enqueue(new Message2(314,
                            new Param("targetConnectionId", connectionId),
                            new Param("dataIntPart", pixels)));
                }
            }
        }.start();
    }

    /** Request data from current connection in case known only target source type and optional of its source package name. */
    public void requestObject(PackageManager packageManager, Message2 message) {
        // TODO: Переместить в отдельную очередь к приёму данных
        new Thread(() -> {

            String object = message.getParam("object");

            // object_type must not be null.
            switch ((Message2.SourceType) message.getParam("object_type")) {

                case APP:
                    List<ResolveInfo> launcherActivities = Utils.getLauncherActivities(packageManager);
                    // Every launcher activity of the package sends its icon, so a package with
                    // several sends it more than once.
                    for (ResolveInfo info : launcherActivities) {
                        if (info.activityInfo.packageName.equals(object)) {
                            Bitmap bitmap = Utils.drawableToBitmap(info.loadIcon(packageManager));
                            bitmap = Utils.scaleBitmap(bitmap, 256);

                            sendBitmapParts(bitmap, message);
                        }
                    }

                    break;


                case FILE:
                    if (new File(object).exists()) { // Если файл на основном клиенте существует
                        // The thumbnail loads asynchronously, and BitmapLoadCallback sends it when
                        // it is ready.
                        Loader loader = new ThumbnailLoader(context, object, 256);
                        loader.registerListener(0, new BitmapLoadCallback(this, message));
                        loader.forceLoad();
                    } else {
                        // A missing file is answered with a 314 without data, the same as an
                        // undecodable picture.
                        objectWriter.enqueue(new Message2(314,
                                Param.create("targetConnectionId", message.getParam("connectionId"))));
                    }
                    break;
            }

        }).start();
    }

    /* Additional work on specified server connection */
    public void addServer(String name, ConnectionState state) {
        // -1 marks the server currently connected to, as getServerName expects.
        connectedServers.add(new ConnectionInfo(-1, name, state));
    }

    public void sendStoragePermission() {
        new HeartbeatThread(this).start();
    }

    /* Request permission to get data from a certain server */
    public void requestData(PackageManager packageManager, Message2.SourceType type, String pkg, int action) {
        // Builds and enqueues the 311 message on a background thread.
        new Thread() {
            @Override
            public void run() {
                Message2 message = new Message2(311,
                        new Param("action", action),
                        new Param("object_type", type));

                switch (type) {

                    case FILE:
                        ArrayList<String> paths;
                        // With no pkg, everything in the share preference is sent, after dropping
                        // files that no longer exist; an empty preference gives an empty list.
                        if (pkg == null) {
                            Utils.removeMissingFiles(settings);
                            String pref = settings.getFilesToShare();
                            paths = new ArrayList<>();
                            if (pref.length() > 0)
                                paths.addAll(Arrays.asList(pref.split(";")));
                        } else {
                            // With pkg, only that path is offered.
                            paths = new ArrayList<>(Collections.singletonList(pkg));
                        }
                        message.params.put("object", paths);
                        break;


                    case APP:
                        // pkg, when set, limits the list to that one app.
                        Utils.removeUninstalledPackages(settings, packageManager);
                        ArrayList<AppItem> apps = findApps(packageManager, settings.getPackagesToShare(), pkg);
                        message.params.put("object", apps);
                        break;
                }

                objectWriter.enqueue(message);
            }
        }.start();
    }

    /** Update or add data about server. */
    public void updateServer(int connectionId, String name, ConnectionState state) {
        // Matches by connectionId. DISCONNECTED removes the entry, and a null name or state leaves
        // that field as it was.
        boolean found = false;
        for (int i = 0; i < connectedServers.size(); i++) {

            // Update information about server
            if (connectedServers.get(i).connectionId == connectionId) {
                found = true;

                // Remove from dynamic servers list when disconnect server
                if (state == ConnectionState.DISCONNECTED)
                    connectedServers.remove(i);

                else {
                    if (name != null)
                        connectedServers.get(i).name = name;

                    if (state != null)
                        connectedServers.get(i).state = state;
                }
                break;
            }
        }

        // An unknown id is appended with the given values.
        if (!found)
            connectedServers.add(new ConnectionInfo(connectionId, name, state));
    }

    /**
     * Opens the socket; a task started 500 ms after it is open or has failed either retries with
     * the reserve host or reads incoming messages until the socket is closed.
     */
    @Override
    public void run() {
        try {
            // The task runs on the Timer's thread, so the read loop and handleMessage run there,
            // not on this thread.
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // socket is null when opening failed. The reserve host from preferences is
                    // then tried once, with reserveTried preventing further retries; after that
                    // the handler gets code 100.
                    if (socket == null) {
                        host = settings.prefs.getString("RESERVE_IP", null);
                        if (host != null && host.length() > 0 && !reserveTried) {
                            reserveTried = true;
                            // The retry runs on the timer thread and schedules a timer of its own.
                            ClientConnection.this.run();
                        } else {
                            Message message = new Message();
                            message.obj = new Message2(100);
                            handler.sendMessage(message);
                        }
                    } else {
                        try {
                            objectWriter = new MessageOutputStream(socket.getOutputStream());
                            objectReader = new MessageInputStream(socket.getInputStream());
                            // The first message after connecting announces the user name.
                            objectWriter.enqueue(new Message2(300,
                                    new Param("name", settings.getUsername())));

                            // Continue receiving data while the socket is open
                            while (!socket.isClosed()) {
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                // Attempt to handle current message
                                try {
                                    handleMessage(ClientConnection.this, objectReader.readMessage());

                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (IOException e) {
                            socket = null;
                            Message message = new Message();
                            message.obj = new Message2(500);
                            handler.sendMessage(message);
                            e.printStackTrace();
                        }
                    }

                    // Mark the old writer as closed
                    if (objectWriter != null) {
                        objectWriter.closed = true;
                    }
                }
            };

            // Whether or not the socket opens, the task runs 500 ms later and decides what happens
            // next.
            try {
                socket = new Socket(host, port);
            } finally {
                timer.schedule(task, 500);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
