/*
 * Host-side room screen that extends the client room screen, loads recent message history from a
 * local database and adds a panel for answering access requests. It talks to ServerService only
 * through broadcasts limited to this package: grant and deny presses go out with the service class
 * name as action, and Message2 objects arrive on this class's name as action. Depending on the
 * message code, the receiver slides the request panel in, closes the screen, or slides the panel
 * out. The receiver is registered in onCreate and unregistered in onDestroy, and every pause hides
 * the panel through animateRequestOut.
 */
package ru.obmedex.wifinet.room.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import d.a.a.k.transport.Message2;
import app.db.MessageDatabase;
import app.ui.MessageInfo;

import java.util.ArrayList;

import ru.obmedex.wifinet.R;
import ru.obmedex.wifinet.room.client.ClientActivity;
import ru.obmedex.wifinet.room.server.back.ServerService;

public class ServerActivity extends ClientActivity {

    public ConstraintLayout requestLayout;
    public TextView requestText;
    public Button grantButton, denyButton;

    /**
     * Incoming broadcasts carry a serialized Message2 under "action_extra", the same key the
     * buttons use outbound, where it holds a plain int instead.
     */
    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Message2 message = (Message2) intent.getSerializableExtra("action_extra");
            switch (message.code) {
                // A client asks for access to the room
                case 786313:
                    requestText.setText((CharSequence) message.params.get("name"));
                    requestText.setText("'" + message.params.get("name") + "' " + getResources().getString(R.string.request_access) + ".");
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    // Starts one screen width to the right and ends at the laid-out position, so
                    // the panel enters from the right edge over 250 ms.
                    TranslateAnimation slideIn = new TranslateAnimation(displayMetrics.widthPixels, 0, 0, 0);
                    slideIn.setDuration(250);
                    // Re-enables the buttons that the previous grant or deny press disabled, so
                    // each new request can be answered once.
                    grantButton.setEnabled(true);
                    denyButton.setEnabled(true);
                    requestLayout.startAnimation(slideIn);
                    grantButton.startAnimation(slideIn);
                    denyButton.startAnimation(slideIn);
                    requestLayout.setVisibility(View.VISIBLE);
                    grantButton.setVisibility(View.VISIBLE);
                    denyButton.setVisibility(View.VISIBLE);
                    break;

                // This code ends the activity outright rather than only hiding the panel.
                case 515126:
                    finish();
                    break;

                case 9473873:
                    ServerActivity.slideOutRequest(ServerActivity.this);
            }
        }
    };

    /**
     * Static wrapper that only delegates to animateRequestOut on the given activity.
     */
    public static void slideOutRequest(ServerActivity activity) {
        activity.animateRequestOut();
    }

    /**
     * Set only when the panel itself finishes sliding out, never when the buttons alone do.
     */
    public boolean requestHidden;

    /**
     * Clears the text, slides both buttons off to the right, then reuses the same animation for
     * the panel through its end listener. When nothing is showing, as when a pause happens before
     * any request, the listener's two visibility checks both fail and no view changes.
     */
    public final void animateRequestOut() {
        requestText.setText("");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        TranslateAnimation slideOut = new TranslateAnimation(0, displayMetrics.widthPixels, 0, 0);

        slideOut.setDuration(250);
        grantButton.startAnimation(slideOut);
        denyButton.startAnimation(slideOut);

        // Buttons slide out first, then the same animation is reused for the request panel
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The first end, from the buttons, hides them and chains the panel slide-out. The
                // next end finds the buttons hidden and hides the panel. INVISIBLE keeps the
                // panel's space, so the message list stays above it.
                if(grantButton.getVisibility() == View.VISIBLE) {
                    grantButton.setVisibility(View.INVISIBLE);
                    denyButton.setVisibility(View.INVISIBLE);
                    requestLayout.startAnimation(slideOut);
                }else if(requestLayout.getVisibility() == View.VISIBLE) {
                    requestLayout.setVisibility(View.INVISIBLE);
                    requestHidden = true;
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionName = ServerService.class.getName();
        toolbar.setTitle(getResources().getString(R.string.room) + ": " + prefs.getRoomName());

        messageHistory = new MessageDatabase(this);

        // Load the last 20 stored messages, oldest first
        ArrayList<MessageInfo> messages = new ArrayList<>();
        // Walks back from the final row for at most 20 rows, inserting each at index 0. With 35
        // rows, the loop stops after the 20th add, leaving rows 16 through 35 in their original
        // order.
        SQLiteDatabase database = messageHistory.getReadableDatabase();
        Cursor cursor = database.query("messages_table", null, null, null, null, null, null);
        if (cursor.moveToLast()) {
            int nicknameIndex = cursor.getColumnIndex("nickname");
            int messageIndex = cursor.getColumnIndex("message");
            int count = 0;
            do {
                messages.add(0, new MessageInfo(cursor.getString(nicknameIndex), cursor.getString(messageIndex)));
            } while (++count < 20 && cursor.moveToPrevious());
        }
        cursor.close();
        database.close();
        messageAdapter.messages.clear();
        messageAdapter.messages.addAll(messages);
        messageAdapter.notifyDataSetChanged();

        messagesRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
        messageAdapter.currentSender = prefs.getRoomName();

        // The panel is added to the content root hidden and takes part in layout only once a
        // request makes it visible.
        ConstraintLayout contentRoot = findViewById(R.id.room_content_root);
        requestLayout = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.room_server_request_fragment, contentRoot, false);
        contentRoot.addView(requestLayout);
        requestLayout.setVisibility(View.GONE);

        // Pins the panel above the bottom app bar across the full width and ends the message list
        // at the panel's top, so messages never sit under it.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(contentRoot);
        constraintSet.connect(R.id.room_server_request_root, ConstraintSet.BOTTOM, R.id.room_bottom_app_bar_layout, ConstraintSet.TOP);
        constraintSet.connect(R.id.room_server_request_root, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(R.id.room_server_request_root, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(R.id.room_messages_recycler_view, ConstraintSet.BOTTOM, R.id.room_server_request_root, ConstraintSet.TOP);
        constraintSet.applyTo(contentRoot);
        contentRoot.setConstraintSet(null);

        requestText = findViewById(R.id.room_server_request_text_view);
        grantButton = findViewById(R.id.room_server_request_grant);
        denyButton = findViewById(R.id.room_server_request_deny);

        grantButton.setVisibility(View.GONE);
        denyButton.setVisibility(View.GONE);

        // Both buttons disable themselves on a press so only one answer is sent per request, then
        // broadcast a distinct int to ServerService.
        grantButton.setOnClickListener(view -> {
            grantButton.setEnabled(false);
            denyButton.setEnabled(false);
            Intent intent = new Intent(ServerService.class.getName());
            intent.setPackage(getPackageName());
            intent.putExtra("action_extra", 7987231);
            sendBroadcast(intent);
        });

        denyButton.setOnClickListener(view -> {
            grantButton.setEnabled(false);
            denyButton.setEnabled(false);
            Intent intent = new Intent(ServerService.class.getName());
            intent.setPackage(getPackageName());
            intent.putExtra("action_extra", 7984563);
            sendBroadcast(intent);
        });

        ContextCompat.registerReceiver(this, actionReceiver, new IntentFilter(ServerActivity.class.getName()), ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(actionReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so a pending request panel is always slid away when the screen
        // loses focus.
        animateRequestOut();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The server's own messages carry the room name, so it replaces the user name set above.
        messageAdapter.currentSender = prefs.getRoomName();
    }
}
