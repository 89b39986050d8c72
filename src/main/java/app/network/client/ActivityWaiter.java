package app.network.client;

import ru.obmedex.wifinet.room.client.ClientActivity;

/**
 * Polls every 10 ms on its own thread until the adapter stops binding, then hands it 20 messages
 * starting at position on the UI thread.
 */
public class ActivityWaiter extends Thread {

    public final ClientActivity activity;
    public final int position;

    public ActivityWaiter(ClientActivity clientActivity, int index) {
        activity = clientActivity;
        position = index;
    }

    @Override
    public void run() {
        while (activity.messageAdapter.isBinding){//While adapter is working, wait...
            try {
                sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Then hand the next messages to the adapter on the UI thread.
        activity.runOnUiThread(() -> activity.messageAdapter.addMessages(activity.messageHistory.loadMessages(position, 20)));
    }

}
