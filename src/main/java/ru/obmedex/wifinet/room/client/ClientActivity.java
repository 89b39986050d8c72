/*
 * Runs a chat room screen: a message list, a list of connected users, a side drawer, and a bottom
 * sheet that shows the files and apps another connection shares. It talks to a background service
 * only through package-scoped broadcasts. Outgoing intents use the inherited actionName and carry
 * a numeric code under "action_extra". actionReceiver listens on the runtime class name and
 * applies each incoming Message2 to the adapters according to its code. The receiver and the UI
 * methods share two pieces of state: downloadSheet, which showDownloadSheet replaces, and
 * receivedBitmap, which a sequence of thumbnail messages fills in.
 */
package ru.obmedex.wifinet.room.client;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.share.AppSettings;
import app.main.SharingActivity;
import app.freeobjects.ui.FreeAppsAdapter;
import app.freeobjects.ui.FreeAppsFragment;
import app.freeobjects.ui.FreeFilesAdapter;
import app.freeobjects.ui.FreeFilesFragment;
import app.freeobjects.ui.FreeObjectsSheet;
import app.network.client.ActivityWaiter;
import app.network.client.ChatMessageAdapter;
import app.network.client.DrawerPageListener;
import app.net.server.ConnectionHandler;
import app.db.MessageDatabase;
import d.a.a.k.transport.Message2;
import d.a.a.k.transport.AppItem;
import d.a.a.k.transport.ConnectionInfo;
import app.ui.MessageInfo;
import app.ui.SelectionDialogFragment;
import app.ui.UserAdapter;

import app.share.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import ru.obmedex.wifinet.R;
import ru.obmedex.wifinet.room.server.ServerActivity;

/**
 * Several branches compare the runtime class name with ClientActivity or ServerActivity, so the
 * same code acts differently when the running instance is a ServerActivity: the room title, saving
 * to messageHistory, the disconnect menu item and how older messages are loaded.
 */
public class ClientActivity extends SharingActivity {
    /**
     * Holds the chat messages in display order, oldest first; history pages are inserted at index
     * 0 and new messages are appended at the end.
     */
    public ChatMessageAdapter messageAdapter;
    public RecyclerView messagesRecyclerView;
    /**
     * Holds one ConnectionInfo per connection, kept current by code 306, plus the own connection
     * id set by code 301.
     */
    public UserAdapter usersAdapter;
    public RecyclerView usersRecyclerView;
    public AppCompatEditText messageEditText;
    public AppCompatButton sendButton;
    public Toolbar toolbar;
    public AppSettings prefs;
    /**
     * Stays null until showDownloadSheet runs; every receiver branch that updates the sheet checks
     * it first, except the missing-thumbnail path of code 315.
     */
    public FreeObjectsSheet downloadSheet;
    /**
     * Nothing in this class assigns it. While it stays null, the send button neither saves the
     * message nor swaps in the room name.
     */
    public MessageDatabase messageHistory;
    /**
     * Built up across consecutive code 315 messages, 16 rows at a time, and replaced by a new
     * bitmap whenever a chunk with counter 0 arrives.
     */
    public Bitmap receivedBitmap;
    /**
     * Registered in onCreate and unregistered in onDestroy. It only sees intents whose action
     * equals this activity's runtime class name, and each carries a serialized Message2 whose code
     * picks the branch.
     */
    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message2 message = (Message2) intent.getSerializableExtra("action_extra");
            switch (message.code) {
                // Records which connection is this device's own, so showUserMenu can offer no
                // actions for that entry.
                case 301: {
                    int ownConnectionId = (Integer) message.params.get("connectionId");
                    usersAdapter.ownConnectionId = ownConnectionId;
                    Log.d("UsersAdapter", "" + ownConnectionId);
                    break;
                }
                // A single connection changed. The message holds its id and, optionally, a name
                // and state; a null name or state leaves the stored value unchanged.
                case 306: {
                    Integer connectionId = (Integer) message.params.get("connectionId");
                    String name = (String) message.params.get("name");
                    // An id of -1 together with a name carries the room name, which becomes the
                    // toolbar title only on the plain client screen.
                    if (connectionId == -1 && name != null) {
                        if (ClientActivity.this.getClass().getName().equals(ClientActivity.class.getName())) {
                            toolbar.setTitle("Комната: " + name);
                        }
                    }
                    // Если пришло состояние Disconnected и загрузочное меню было открыто для
                    // этого клиента, тогда закрываем загрузочное меню.
                    if (message.params.get("state") == ConnectionHandler.ConnectionState.DISCONNECTED) {
                        if (downloadSheet != null) {
                            int dialogConnectionId = downloadSheet.getArguments()
                                    .getInt("lookingConnectionId");
                            if (connectionId == dialogConnectionId) {
                                downloadSheet.dismiss();
                            }
                        }
                    }
                    // Updates or inserts one entry. For example, with users [3, 5], a DISCONNECTED
                    // message for 5 removes index 1, and a CONNECTED message for 7 matches nothing
                    // and is appended at index 2.
                    ConnectionHandler.ConnectionState state =
                            (ConnectionHandler.ConnectionState) message.params.get("state");
                    boolean found = false;
                    // The loop stops at the first entry with this id, so each message changes at
                    // most one entry.
                    for (int i = 0; i < usersAdapter.users.size(); i++) {
                        if (usersAdapter.users.get(i).connectionId != connectionId) {
                            continue;
                        }
                        if (state == ConnectionHandler.ConnectionState.DISCONNECTED) {
                            usersAdapter.users.remove(i);
                            usersAdapter.notifyItemRemoved(i);
                        } else {
                            if (name != null) {
                                usersAdapter.users.get(i).name = name;
                            }
                            if (state != null) {
                                usersAdapter.users.get(i).state = state;
                            }
                            usersAdapter.notifyItemChanged(i);
                        }
                        found = true;
                        break;
                    }
                    // A connection not yet in the list is appended even when its name or state is
                    // null.
                    if (!found) {
                        usersAdapter.users.add(new ConnectionInfo(connectionId, name, state));
                        usersAdapter.notifyItemRangeInserted(usersAdapter.users.size() - 1, 1);
                    }
                    break;
                }
                // A page of older history is prepended above the existing messages. When the list
                // held nothing before, the item count now equals the page size and the view jumps
                // to the newest message at the bottom; later pages keep the current scroll
                // position.
                case 321: {
                    ArrayList<MessageInfo> messageInfoList =
                            (ArrayList<MessageInfo>) message.params.get("messageInfo");
                    messageAdapter.messages.addAll(0, messageInfoList);
                    messageAdapter.notifyItemRangeInserted(0, messageInfoList.size());
                    if (messageAdapter.getItemCount() == messageInfoList.size()) {
                        messagesRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
                    }
                    break;
                }
                // One new chat message from the service is appended at the end of the list.
                case 308: {
                    MessageInfo messageInfo = (MessageInfo) message.params.get("messageInfo");
                    // Если класс принадлежит классу ServerActivity, то значит мы находимся на
                    // экране сервера, и сохранять сообщение в базу данных необходимо на стороне сервера.
                    if (ClientActivity.this.getClass().getName().equals(ServerActivity.class.getName())) {
                        messageHistory.saveMessage(messageInfo);
                    }
                    messageAdapter.messages.add(messageInfo);
                    messageAdapter.notifyItemChanged(messageAdapter.messages.size() - 1);
                    break;
                }
                // The service asks this screen to close.
                case 500:
                    finish();
                    break;
                // The connection shown in the sheet changed what it shares. "action" 0 means the
                // listed objects were added and 1 means they were removed; the objects are paths
                // for FILE and AppItem instances for APP.
                case 310:
                    if (downloadSheet != null) {
                        switch ((Message2.SourceType) message.params.get("object_type")) {
                            case FILE: {
                                // This single permission flag is applied to the files tab and the
                                // apps tab alike.
                                boolean hasPermission = (Boolean) message.params.get("storage_permission");
                                // Изменяем разрешение (был ли разрешен доступ к памяти).
                                downloadSheet.getFilesFragment().setPermissionGranted(hasPermission);
                                downloadSheet.getAppsFragment().setPermissionGranted(hasPermission);
                                FreeFilesFragment filesFragment = downloadSheet.getFilesFragment();
                                int action = (Integer) message.params.get("action");
                                ArrayList<String> files = (ArrayList<String>) message.params.get("object");
                                FreeFilesAdapter filesAdapter = filesFragment.adapter;
                                if (filesAdapter != null) {
                                    // filePaths, fileTypes and thumbnails are parallel lists: each
                                    // added path gets exactly one type and one icon, appended in
                                    // the same order.
                                    if (action == 0) {
                                        Resources resources = filesFragment.getResources();
                                        filesAdapter.filePaths.addAll(files);
                                        for (int i = 0; i < files.size(); i++) {
                                            String file = files.get(i);
                                            String mimeType;
                                            BitmapDrawable icon;
                                            // The extension is the text after the last dot.
                                            // "pic.png" maps to an image MIME type and gets the
                                            // image icon; "notes.txt" maps to a non-image type,
                                            // while "README" (no dot) and "file." (empty
                                            // extension) never reach the lookup. All three of
                                            // those get the generic icon.
                                            if (file.lastIndexOf(".") > -1
                                                    && file.substring(file.lastIndexOf(".") + 1).length() > 0
                                                    && (mimeType = MimeTypeMap.getSingleton()
                                                    .getMimeTypeFromExtension(file.substring(file.lastIndexOf(".") + 1))) != null
                                                    && mimeType.startsWith("image")) {
                                                System.out.println(mimeType);
                                                filesAdapter.fileTypes.add("image");
                                                icon = new BitmapDrawable(resources,
                                                        BitmapFactory.decodeResource(resources, R.drawable.ic_image));
                                            } else {
                                                filesAdapter.fileTypes.add("other");
                                                icon = new BitmapDrawable(resources,
                                                        BitmapFactory.decodeResource(resources, R.drawable.ic_unknown_file));
                                            }
                                            // LightingColorFilter multiplies each color channel by
                                            // black, giving zero, then adds white and leaves alpha
                                            // alone, so the icon is drawn in solid white in its
                                            // own shape.
                                            icon.clearColorFilter();
                                            icon.setColorFilter(new LightingColorFilter(Color.BLACK, Color.WHITE));
                                            filesAdapter.thumbnails.add(icon);
                                        }
                                        // The new rows begin at the old size. For example, 4 paths
                                        // plus 2 new ones inserts at positions 4 and 5.
                                        filesAdapter.notifyItemRangeInserted(
                                                filesAdapter.filePaths.size() - files.size(), files.size());
                                    } else if (action == 1) {
                                        for (int i = 0; i < filesAdapter.filePaths.size(); i++) {
                                            for (int j = 0; j < files.size(); j++) {
                                                if (files.get(j).equals(filesAdapter.filePaths.get(i))) {
                                                    filesAdapter.filePaths.remove(i);
                                                    filesAdapter.thumbnails.remove(i);
                                                    filesAdapter.fileTypes.remove(i);
                                                    filesAdapter.notifyItemRemoved(i);
                                                    i--;
                                                    j = files.size();
                                                }
                                            }
                                        }
                                    }
                                    // The empty-state view is shown exactly when no files remain.
                                    filesFragment.notFoundView.setVisibility(
                                            filesFragment.adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                                }
                                break;
                            }
                            case APP: {
                                FreeAppsFragment appsFragment = downloadSheet.getAppsFragment();
                                int action = (Integer) message.params.get("action");
                                ArrayList<AppItem> apps = (ArrayList<AppItem>) message.params.get("object");
                                FreeAppsAdapter appsAdapter = appsFragment.adapter;
                                if (appsAdapter != null) {
                                    // Приложения выводятся сеткой по три в строке.
                                    if (action == 0) {
                                        // The notified range is counted in rows of three apps. For
                                        // example, with 3 apps present and 5 added, the range
                                        // starts at row 3/3 = 1 and spans ceil(5/3) = 2 rows.
                                        int size = appsAdapter.items.size();
                                        appsAdapter.items.addAll(apps);
                                        int rowCount = (int) Math.ceil(apps.size() / 3.0f);
                                        appsAdapter.notifyItemRangeChanged((int) (size / 3.0f), rowCount);
                                    } else if (action == 1) {
                                        // The adapter's item count is the number of rows. firstRow
                                        // starts equal to it, so if nothing matches, the range
                                        // below is empty (rowCount - firstRow = 0).
                                        int rowCount = appsAdapter.getItemCount(), firstRow = rowCount;
                                        for (int i = 0; i < appsAdapter.items.size(); i++) {
                                            AppItem item = appsAdapter.items.get(i);
                                            for (int j = 0; j < apps.size(); j++) {
                                                // Apps are matched by their version field. Each
                                                // stored app is removed at most once, and i--
                                                // rechecks the app that has shifted into its index.
                                                if (item.version.equals(apps.get(j).version)) {
                                                    firstRow = Math.min(firstRow, i / 3);
                                                    appsAdapter.items.remove(i);
                                                    j = apps.size();
                                                    i--;
                                                }
                                            }
                                        }
                                        // The apps after a removed one shift back, so every row
                                        // from the first removed app's row to the old last row is
                                        // refreshed. For example, removing the 2nd of 4 apps
                                        // refreshes rows 0 and 1.
                                        appsAdapter.notifyItemRangeChanged(firstRow, rowCount - firstRow);
                                    }
                                    appsFragment.notFoundView.setVisibility(
                                            appsFragment.adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                                }
                                break;
                            }
                        }
                    }
                    break;
                case 322:
                    if (downloadSheet != null) {
                        downloadSheet.getFilesFragment().setPermissionGranted(true);
                        downloadSheet.getAppsFragment().setPermissionGranted(true);
                    }
                    break;
                // The first chunk must carry counter 0, because that is the only case that creates
                // the bitmap the later chunks write into.
                case 315: {
                    // Миниатюра 256x256 приходит частями по 16 строк.
                    int counter = (Integer) message.params.get("counter");
                    if (counter == 0) {
                        receivedBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                    }
                    int[] data = (int[]) message.params.get("dataIntPart");
                    if (data != null) {
                        // Each chunk is 16 rows of 256 ARGB pixels written at row counter*16, so
                        // data must hold at least 4096 ints. For example, counter 3 fills rows 48
                        // to 63, and counter 15 fills rows 240 to 255, which completes the image.
                        receivedBitmap.setPixels(data, 0, 256, 0, counter * 16, 256, 16);
                        if (counter == 15 && downloadSheet != null) {
                            // "object" names the owner of the thumbnail: a file path for FILE, or
                            // the value compared with each app's version field for APP.
                            String file = (String) message.params.get("object");
                            switch ((Message2.SourceType) message.params.get("object_type")) {
                                case FILE:
                                    FreeFilesFragment filesFragment = downloadSheet.getFilesFragment();
                                    filesFragment.setThumbnail(receivedBitmap, file);
                                    break;
                                case APP:
                                    FreeAppsFragment appsFragment = downloadSheet.getAppsFragment();
                                    FreeAppsAdapter appsAdapter = appsFragment.adapter;
                                    // The drawable wraps the finished bitmap itself. The next
                                    // counter-0 chunk assigns a new bitmap instead of overwriting
                                    // this one, so the delivered image is not changed afterwards.
                                    BitmapDrawable icon = new BitmapDrawable(appsFragment.getResources(), receivedBitmap);
                                    for (int i = 0; i < appsAdapter.items.size(); i++) {
                                        if (appsAdapter.items.get(i).version.equals(file)) {
                                            appsAdapter.items.get(i).icon = icon;
                                            // The app at index i sits in row i/3. For example,
                                            // index 4 refreshes row 1.
                                            appsAdapter.notifyItemChanged((int) (i / 3.0f));
                                            // This return leaves onReceive entirely, not just the
                                            // loop. Only the first app whose package matches gets the
                                            // icon.
                                            return;
                                        }
                                    }
                                    break;
                            }
                        }
                    } else {
                        // Миниатюры нет, показываем заглушку.
                        FreeFilesFragment filesFragment = downloadSheet.getFilesFragment();
                        filesFragment.setThumbnail(BitmapFactory.decodeResource(getResources(),
                                R.drawable.ic_error_404),
                                (String) message.params.get("object"));
                    }
                    break;
                }
            }
        }
    };

    /**
     * The own connection gets no items, so tapping it does nothing. Any other connection can be
     * browsed, and only the server screen adds a second item that disconnects it. Two items open a
     * chooser; a single item opens the download sheet directly.
     */
    public void showUserMenu(final ConnectionInfo user) {
        List<String> availableItems = new ArrayList<>();
        if (user.connectionId != usersAdapter.ownConnectionId) {
            availableItems.add("Посмотреть доступные файлы");
            if (getClass().getName().equals(ServerActivity.class.getName())) {
                availableItems.add("Отключить");
            }
        }
        if (availableItems.size() > 1) {
            final SelectionDialogFragment selectionDialog = SelectionDialogFragment
                    .newInstance("Выберите действие: ", availableItems
                            .toArray(new String[availableItems.size()]));
            // The click handler switches on the item labels, so these strings must match the ones
            // added above.
            selectionDialog.adapter.onItemClickListener = item -> {
                selectionDialog.dismiss();
                switch (item) {
                    case "Посмотреть доступные файлы":
                        showDownloadSheet(user.connectionId, user.name);
                        break;
                    case "Отключить":
                        // Asks the service, through the same package-scoped broadcast channel, to
                        // drop this user's connection, using code 500 and the user's id.
                        Intent disconnectAction = new Intent(actionName);
                        disconnectAction.setPackage(getPackageName());
                        disconnectAction.putExtra("action_extra", 500);
                        disconnectAction.putExtra("connectionId", user.connectionId);
                        sendBroadcast(disconnectAction);
                        break;
                }
            };
            selectionDialog.show(getSupportFragmentManager(), "selection_dialog");
        } else if (availableItems.size() == 1) {
            if (availableItems.get(0).equals("Посмотреть доступные файлы")) {
                showDownloadSheet(user.connectionId, user.name);
            }
        }
    }

    /**
     * Each call replaces the stored sheet. From then on, codes 310, 315 and 322 update this sheet,
     * and its "lookingConnectionId" argument is what the receiver and FreeObjectsListener read to
     * identify the browsed connection.
     */
    public void showDownloadSheet(int clientId, String clientName) {
        this.downloadSheet = FreeObjectsSheet.newInstance(clientId, clientName,
                actionName);
        this.downloadSheet.listener = new FreeObjectsListener(this);
        //Отображаем загрузочное меню на экране.
        this.downloadSheet.show(getSupportFragmentManager(),
                "free_files_download_sheet");
    }

    /**
     * The download sheet's listener: sends what the sheet's adapters ask for to the service,
     * tagged with the connection whose objects the sheet shows.
     */
    public static class FreeObjectsListener implements FreeObjectsSheet.OnObjectSelectedListener {
        public final ClientActivity activity;

        public FreeObjectsListener(ClientActivity activity) {
            this.activity = activity;
        }

        /**
         * Reads the id from whichever sheet is currently stored, so a request is always tagged
         * with the most recently shown sheet. The code goes under "action_extra" and the whole
         * message under "object".
         */
        public void sendMessage(Message2 message) {
            Integer looking = activity.downloadSheet.getArguments()
                    .getInt("lookingConnectionId");
            message.params.put("lookingConnectionId", looking);
            Intent downloadMessage = new Intent(activity.actionName);
            downloadMessage.setPackage(activity.getPackageName());
            downloadMessage.putExtra("action_extra", message.code);
            downloadMessage.putExtra("object", message);
            activity.sendBroadcast(downloadMessage);
        }
    }

    /**
     * actionName must be set before setUp and the listeners that send broadcasts use it. The
     * receiver is registered last, after all views and adapters it touches exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_activity);
        actionName = ClientService.class.getName();

        toolbar = findViewById(R.id.room_toolbar);
        setSupportActionBar(toolbar);

        prefs = new AppSettings(this);

        messagesRecyclerView = findViewById(R.id.room_messages_recycler_view);
        messageAdapter = new ChatMessageAdapter(getWindowManager());
        messagesRecyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        messagesRecyclerView.setAdapter(messageAdapter);
        // The adapter calls this when it wants older messages. The current item count tells the
        // service how many messages are already held, and the reply comes back as code 321, which
        // is prepended above them.
        messageAdapter.listener = () -> {
            if (getClass().getName()
                    .equals(ClientActivity.class.getName())) {
                // Если мы находимся на экране клиента, то отправляем на сторону ClientService
                // запрос на загрузку старых сообщений.
                Intent indexAction = new Intent(actionName);
                indexAction.setPackage(getPackageName());
                indexAction.putExtra("action_extra", 320);
                indexAction.putExtra("counter", messageAdapter.getItemCount());
                sendBroadcast(indexAction);
            } else {
                // На стороне сервера старые сообщения подгружаются в отдельном потоке.
                new ActivityWaiter(this, messageAdapter.getItemCount()).start();
            }
        };

        usersRecyclerView = findViewById(R.id.room_users_recycler_view);
        // Zero durations make user-list inserts and changes caused by code 306 appear at once,
        // without animation.
        usersRecyclerView.getItemAnimator().setAddDuration(0);
        usersRecyclerView.getItemAnimator().setChangeDuration(0);
        usersAdapter = new UserAdapter();
        usersAdapter.onItemClickListener = user -> showUserMenu(user);
        usersRecyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        usersRecyclerView.setAdapter(usersAdapter);

        drawerLayout = findViewById(R.id.drawer_layout);
        ViewPager2 viewPager = drawerLayout.findViewById(R.id.free_objects_view_pager);
        // The drawer's view pager reports page changes to DrawerPageListener, which receives this
        // activity.
        viewPager.registerOnPageChangeCallback(new DrawerPageListener(this));

        // The inherited setup receives the settings and the service action name chosen above.
        setUp(prefs, actionName);

        FloatingActionButton generateSelectionButton = findViewById(R.id.room_select_shared_files_fab);
        // Stale entries are pruned from the saved share list only when write-storage permission is
        // granted. The selection is then loaded from the saved files and packages either way.
        generateSelectionButton.setOnClickListener((v) -> {
            if (Utils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Utils.removeMissingFiles(prefs);
            }
            loadSelection(prefs.getFilesToShare(), prefs.getPackagesToShare());
        });
        // The toggle's icon is set straight from the drawer's current state: position 1.0 and the
        // close description when open, 0.0 and the open description when closed. The slide
        // animation is off, so the icon does not move while the drawer is dragged.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar, R.string.open, R.string.cancel);
        drawerLayout.addDrawerListener(toggle);
        toggle.mDrawerSlideAnimationEnabled = false;
        toggle.setPosition(0.0f);
        toggle.setPosition(drawerLayout.isDrawerOpen(GravityCompat.START) ? 1.0f : 0.0f);

        if (toggle.mDrawerIndicatorEnabled) {
            int res = drawerLayout.isDrawerOpen(GravityCompat.START)
                    ? toggle.mCloseDrawerContentDescRes
                    : toggle.mOpenDrawerContentDescRes;
            // The warning about an invisible navigation icon is logged at most once per toggle,
            // because the flag is set after the first log.
            if (!toggle.mWarnedForDisplayHomeAsUp && !toggle.mActivityImpl.isNavigationVisible()) {
                Log.w("ActionBarDrawerToggle", "DrawerToggle may not show up because NavigationIcon" +
                        " is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
                toggle.mWarnedForDisplayHomeAsUp = true;
            }
            toggle.mActivityImpl.setActionBarUpIndicator(toggle.mSlider, res);
        }
        // When actionName still names ClientService at this point, the first page of history is
        // requested right away, with the just-created adapter's count as the offset.
        if (actionName.equals(ClientService.class.getName())) {
            Intent indexAction = new Intent(actionName);
            indexAction.setPackage(getPackageName());
            indexAction.putExtra("action_extra", 320);
            indexAction.putExtra("counter", messageAdapter.getItemCount());
            sendBroadcast(indexAction);
        }

        messageEditText = findViewById(R.id.room_message_edit_text);

        sendButton = findViewById(R.id.room_send_message_button);
        // Only non-blank text is sent, and it is trimmed: "  hi  " goes out as "hi", while "   "
        // sends nothing. The message is also added to the local list at once, without waiting for
        // the service to echo it.
        sendButton.setOnClickListener((l) -> {
            if (messageEditText.getText() != null
                    && messageEditText.getText().toString().trim().length() > 0) {
                Intent sendMessageAction = new Intent(actionName);
                sendMessageAction.setPackage(getPackageName());
                sendMessageAction.putExtra("action_extra", 19611);
                sendMessageAction.putExtra("message",
                        messageEditText.getText().toString().trim());
                sendBroadcast(sendMessageAction);

                MessageInfo messageInfo = new MessageInfo("",
                        messageEditText.getText().toString().trim());
                messageInfo.nickname = prefs.getUsername();
                // Сохранение сообщения происходит только на стороне сервера.
                if (messageHistory != null) {
                    // When messageHistory exists, the saved and displayed nickname is the server
                    // nickname, overriding the one set just above.
                    messageInfo.nickname = prefs.getRoomName();
                    messageHistory.saveMessage(messageInfo);
                }
                messageAdapter.addMessage(messageInfo);
                messagesRecyclerView.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
            }
        });

        // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts from this app. Because the
        // filter's action is the runtime class name, ClientActivity and ServerActivity listen on
        // different actions.
        ContextCompat.registerReceiver(this, actionReceiver,
                new IntentFilter(getClass().getName()),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The user list is cleared and the service is told the screen is pausing. Unless a permission
     * request is pending, the activity then finishes, so leaving the screen closes it.
     */
    @Override
    public void onPause() {
        usersAdapter.users.clear();
        usersAdapter.notifyDataSetChanged();
        Intent onPauseMessage = new Intent(actionName);
        onPauseMessage.setPackage(getPackageName());
        onPauseMessage.putExtra("action_extra", 3645643);
        sendBroadcast(onPauseMessage);
        super.onPause();
        if (!pendingPermission) {
            finish();
        }
    }

    /**
     * The username is read again on every resume, so a name changed elsewhere applies to messages
     * this adapter shows afterwards. The service is then told that the screen is visible again.
     */
    @Override
    public void onResume() {
        super.onResume();
        messageAdapter.currentSender = prefs.getUsername();
        Log.d(getClass().getName(), actionName);
        Intent onResumeMessage = new Intent(actionName);
        onResumeMessage.setPackage(getPackageName());
        onResumeMessage.putExtra("action_extra", 87654387);
        sendBroadcast(onResumeMessage);
    }

    /**
     * Back closes an open drawer first; only with the drawer closed does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Pairs with the registration in onCreate, so the receiver does not outlive the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(actionReceiver);
    }
}
