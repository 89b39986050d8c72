/*
 * Serves as the local device's own endpoint in the connection server: it implements the same
 * callback and sending interfaces as a peer, with id -1, and turns most incoming calls into a
 * Message2 with a numeric code posted to the UI MessageHandler. Outgoing files are sent by a queue
 * of threads in threads, with only the head running; incoming data goes into the single downloader
 * stream, which a cancel may clear at any time. Picture requests are answered by loadIcons, which
 * renders a 256-pixel thumbnail or app icon and hands it to BitmapChunkThread. Both file sending
 * and file thumbnails are limited to paths inside the shared catalogs or matching an entry in
 * apps.
 */
package app.net.server;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Message;

import androidx.loader.content.Loader;

import app.share.Utils;

import app.ui.MessageHandler;
import app.ui.MessageInfo;

import app.share.ThumbnailLoader;
import d.a.a.k.api.Readable;
import d.a.a.k.api.Sendable;
import d.a.a.k.api.ServiceCallback;
import app.net.server.ConnectionHandler.ConnectionState;
import d.a.a.k.transport.AppItem;
import d.a.a.k.transport.ConnectionInfo;
import d.a.a.k.transport.FileInput;
import d.a.a.k.transport.Message2;
import d.a.a.k.transport.Message2.SourceType;
import d.a.a.k.transport.Param;
import d.a.a.k.transport.ProgressOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class LocalConnectionHandler implements ServiceCallback, Sendable {
    public Context context;
    public Readable service;
    public MessageHandler handler;
    /**
     * Starts at BIND; getState returns it and StateThread broadcasts it.
     */
    public ConnectionState connectionState = ConnectionState.BIND;
    /**
     * -2 means no connection is being viewed; IdThread writes it and getLookingConnectionId reads
     * it.
     */
    public int lookingConnectionId = -2;
    /**
     * Counts received picture strips modulo 16, the number of strips in one 256x256 picture.
     */
    public int chunkCounter = 0;
    /**
     * Set from outside; hasStoragePermission only reports it.
     */
    public boolean storagePermission = false;
    /**
     * The incoming transfer in progress, or null when there is none; sendChunk reads it once into
     * a local so a cancel clearing it mid-call does not affect that call.
     */
    public ProgressOutputStream downloader;
    /**
     * Queue of sendFile threads; index 0 is the running one. Every change happens while holding
     * this object's monitor.
     */
    public ArrayList<Thread> threads = new ArrayList<>();
    /**
     * Apps shared by the local side; ListThread adds and removes entries, and getItems hands out
     * copies.
     */
    public ArrayList<AppItem> apps =  new ArrayList<>();


    public LocalConnectionHandler(Context context, Readable service, MessageHandler handler){
        this.context = context;
        this.service = service;
        this.handler = handler;
    }


    /**
     * Wraps a peer's state change as code 306 for the handler.
     */
    @Override
    public void updateState(int connectionId, String name,
                            ConnectionState state) {
        Message handlerMessage = new Message();
        handlerMessage.obj = ConnectionInfo.buildMessage
                (306, connectionId, name, state);
        handler.sendMessage(handlerMessage);
    }

    @Override
    public void sendChunk(Boolean exception, byte[] dataBytePart, Long size, int sourceId){
      // a transfer begins with the part that carries its size and takes parts of its own source only
      // (the rest of a cancelled file is dropped); a cancel may clear downloader at any time
      ProgressOutputStream downloader = this.downloader;
      // Example: after a cancel, a leftover data part with size null reaching a fresh downloader
      // whose writeCount is 0 fails the last test and is dropped, while the first part of the new
      // file passes because it carries its size.
      if(downloader != null && downloader.info.sourceId == sourceId
              && (downloader.writeCount > 0 || size != null || dataBytePart == null)){
          ProgressOutputStream.TransferInfo info =
                  downloader.info;
          Message2 message = new Message2(318, new
                  Param("downloadStream", info));

          // The exception flag is added only when the sender set one, as sendFile does with true
          // on failure.
          if(exception != null){
              message.params.put("exception", exception);
          }

          Message sendMessage = new Message();
          sendMessage.obj = message;

          //no data: close the stream and remove the file
          if(dataBytePart == null){
              // A null part ends the transfer without data, so the partial file is closed and
              // deleted. downloader is cleared only if it is still the same object, so a download
              // set meanwhile is kept.
              try {
                  downloader.close();
                  //clear file
                  File file = new File(downloader.info.path);
                  file.delete();
                  if (this.downloader == downloader) this.downloader = null;
              } catch (IOException e) {
                  e.printStackTrace();
              }
              //writing
          }else{
              if (size != null) {
                  // The size arrives only on the first part; getPercent relies on it. The printout
                  // is in KiB: 65536 bytes shows as 64.0.
                  info.totalSize = size;
                  System.out.println("File Size: "
                          + ((float) info.totalSize /1024) + " кб");
              }
              try {
                  downloader.write(dataBytePart);
                  // After a write that completes the stream, the handler gets dataBytePart null as
                  // the end signal; an ordinary step gets an empty array instead.
                  if (downloader.closed) {
                      message.params.put("dataBytePart", null);
                      if (this.downloader == downloader) this.downloader = null;
                  } else {
                      message.params.put("dataBytePart",
                              new byte[0]);
                  }
                      message.params.put("downloadStream",
                              info);
              } catch (IOException e) {
                  e.printStackTrace();
              }
              // On an IOException from write the progress check still runs and the message can
              // still be sent.
              double progress =
                      info.getPercent();
              double previousProgress =
                      info.previousProgress;
              //progress report
              if ((progress - previousProgress) == 0.0 && !downloader.closed) {
                  sendMessage.obj = null;
              }
          }

          if(sendMessage.obj != null) {
              handler.sendMessage(sendMessage);
          }
        }
    }

    /**
     * Posts a peer's request for a picture as code 312 for the UI to answer.
     */
    @Override
    public void requestPicture(int connectionId, SourceType objectType, String currentObject){
        Message handlerMessage = new Message();
        handlerMessage.obj = new Message2(312, new Param("connectionId", connectionId),
                new Param("object_type", objectType),
                new Param("object", currentObject));

        handler.sendMessage(handlerMessage);
    }

    /**
     * Posts a chat or info item as code 308.
     */
    @Override
    public void addItem(MessageInfo message){
        Message handlerMessage = new Message();
        handlerMessage.obj = new Message2(308,
                new Param("messageInfo", message));
        handler.sendMessage(handlerMessage);
    }

    @Override
    public void sendPicturePart(int[] pixels){
        // Example: the 16th strip raises the counter to 16, which resets it to 0 for the next
        // picture.
        if(++chunkCounter == 16) chunkCounter =0;

        Message handlerMessage = new Message();
        handlerMessage.obj = new Message2(315,
                new Param("dataIntPart", pixels));
        handler.sendMessage(handlerMessage);
    }

    @Override
    public void reset(){
    }

    @Override
    public boolean hasStoragePermission(){
        return storagePermission;
    }

    @Override
    public void cancelPictureRequest(int connectionId){
        // a dropped picture request needs nothing here (a guest as the source ignores it too)
    }

    /**
     * The local side is always -1; the threads in this package pass -1 to the server as its sender
     * or target id.
     */
    @Override
    public int getConnectionId(){
        return -1;
    }

    @Override
    public ConnectionState getState(){
        return connectionState;
    }

    @Override
    public String getName(){
        return ((ConnectionServer) service).getDeviceName();
    }

    @Override
    public int getLookingConnectionId(){
        return lookingConnectionId;
    }

    /**
     * FILE prunes missing files and splits the stored string on ';'. An empty string gives an
     * empty list, not [""]. APP returns a new list, so callers can iterate while ListThread edits
     * apps. Other types give null.
     */
    @Override
    public ArrayList getItems(SourceType type){
        switch(type){
            case FILE:
                String sharedCatalogs = "";
                Utils.removeMissingFiles(((ConnectionServer)service).preferences);
                if((sharedCatalogs = ((ConnectionServer)service).preferences.getFilesToShare()).length() > 0) {
                    return new ArrayList(Arrays.asList(sharedCatalogs.split(";")));
                } else {
                    return  new ArrayList();
                }

            case APP:
                return new ArrayList(apps);
        }
        return null;
    }

    @Override
    public boolean isActive(){
        return true;
    }

    @Override
    public void setActive(boolean active){

    }

    /**
     * The new thread is started here only when it is the only one queued. Otherwise it waits until
     * the thread ahead of it finishes and starts it.
     */
    @Override
    public synchronized void sendFile(int connectionId, String path){
        // transfers run one at a time: a finished thread starts the next queued one
        Thread thread = new Thread(){
            @Override
            public void run(){
                File file = new File(path);
                byte[] buffer = null;
                Long size = null;
                try {
                    // Checked before any read. A path outside the shared catalogs goes to the
                    // catch, and the receiver gets an error part.
                    if (!isInSharedCatalog(file)) {
                        throw new IOException("Not within a shared catalog: " + path);
                    }
                    size = file.length();

                    FileInputStream inputStream = new FileInput(file);

                    // Parts are 0x10000 = 65536 bytes. A fresh array is made after each send so
                    // the next read never writes into an array already handed to
                    // sendDataToConnection.
                    buffer = new byte[0x10000];

                    // the part that carries the size is sent even for an empty file
                    while(inputStream.read(buffer) != -1 || size != null){
                        try {
                            // The 2 ms pause is also where a cancel lands. Thread.sleep throws at
                            // once if interrupt() was called during the read or send, so at most
                            // one more part goes out after a cancel.
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            // the receiver cancelled: the rest is not sent
                            break;
                        }
                        ((ConnectionServer) service).sendDataToConnection(null, connectionId, buffer, size, getConnectionId());
                        size = null;
                        buffer = new byte[0x10000];
                    }
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ((ConnectionServer) service).sendDataToConnection(true, connectionId,null,null, getConnectionId());
                }
                // the queue is shared with the threads that ask for transfers and cancel them
                synchronized (LocalConnectionHandler.this) {
                    // The finished thread is always at index 0, since only the head is ever
                    // started. Removing it and starting the new head keeps one transfer running at
                    // a time.
                    threads.remove(0);
                    if(threads.size() > 0){
                        threads.get(0).start();
                    }
                }
            }
        };
        threads.add(thread);
        if(threads.size() == 1){
            thread.start();
        }
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links, so "share/../secret" cannot pass as
     * inside "share". The separator is appended to the base so "/sdcard/Docs" matches
     * "/sdcard/Docs/a.txt" but not "/sdcard/Docs2/a.txt". Blank catalog names are skipped.
     */
    private boolean isInSharedCatalog(File file) throws IOException {
        String target = file.getCanonicalPath();
        ArrayList catalogs = getItems(SourceType.FILE);
        for (Object catalog : catalogs) {
            String name = (String) catalog;
            if (name == null || name.trim().isEmpty()) {
                continue;
            }
            String base = new File(name).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (target.equals(base) || target.startsWith(prefix)) {
                return true;
            }
        }
        // a shared app is sent as its APK
        for (AppItem app : apps) {
            if (target.equals(new File(app.packageName).getCanonicalPath())) return true;
        }
        return false;
    }

    /**
     * Only the head thread is interrupted, since the queued ones have not started. Code 319 is
     * posted even when nothing was running.
     */
    @Override
    public synchronized void cancelTransfer(){
        // interrupt the current transfer thread, if one is still sending
        if (!threads.isEmpty()) threads.get(0).interrupt();
        Message handlerMessage = new Message();
        handlerMessage.obj = new Message2(319);
        handler.sendMessage(handlerMessage);
    }

    /**
     * Posts code 322 so the UI learns storage access was granted.
     */
    @Override
    public void notifyStorageGranted(){
        Message handlerMessage = new Message();
        handlerMessage.obj = new Message2(322);
        handler.sendMessage(handlerMessage);
    }

    /**
     * Posts a list change as code 310; storage_permission is attached only for FILE lists.
     */
    @Override
    public void setFileList(int action, SourceType type, ArrayList objects, boolean storagePermission){
        Message2 message = new Message2(310,
                new Param("object", objects),
                new Param("object_type", type),
                new Param("action", action));
        if(type == SourceType.FILE){
            message.addParams(new Param("storage_permission", storagePermission));
        }
        Message handlerMessage = new Message();
        handlerMessage.obj = message;
        handler.sendMessage(handlerMessage);
    }

    /**
     * Runs the lookup on its own thread so the caller is not blocked.
     */
    public void lookupConnection(Message2 message){
        new LookupThread(this, message).start();
    }

    /**
     * Runs on a new thread. For FILE, a shared file that exists gets a 256-pixel thumbnail, and
     * any other file gets a null reply, the missing picture. For APP, every launcher activity
     * whose package matches starts its own BitmapChunkThread; with no match, nothing is sent.
     */
    public void loadIcons(PackageManager pm, Message2 message){
        Thread iconThread = new Thread(){
            @Override
            public void run() {
                String object = (String) message.params.get("object");
                SourceType type = (SourceType)
                        message.params.get("object_type");
                switch (type) {
                    case FILE:
                        // a picture is sent only of a file within the shared catalogs, as a transfer is
                        boolean shared;
                        // A path whose canonical form cannot be resolved counts as not shared.
                        try {
                            shared = isInSharedCatalog(new File(object));
                        } catch (IOException e) {
                            shared = false;
                        }
                        if (shared && (new File(object)).exists()) {

                            ThumbnailLoader imageLoader =
                                    new ThumbnailLoader(context, object, 256);

                            // The loader may deliver null data; BitmapChunkThread answers that as
                            // a missing picture.
                            Loader.OnLoadCompleteListener<Bitmap> listener =
                                    (loader, data) -> {

                                        new BitmapChunkThread(LocalConnectionHandler.this,
                                                message, data).start();
                                    };

                            imageLoader.registerListener(0, listener);
                            imageLoader.startLoading();
                        } else{
                            int connectionId = (Integer) message.params.get("connectionId");
                            ((ConnectionServer) service).relayDataInts(connectionId, null);
                        }
                        break;
                    case APP:
                        for(ResolveInfo packageInfo : Utils.getLauncherActivities(pm)){
                            if(packageInfo.activityInfo.packageName.equals(object)){
                                Bitmap bitmap = Utils.drawableToBitmap(packageInfo.loadIcon(pm));
                                bitmap = Utils.scaleBitmap(bitmap, 256);
                                new BitmapChunkThread(LocalConnectionHandler.this, message, bitmap).start();
                            }
                        }
                        break;
                }
            }

        };
        iconThread.start();
    }
}
