package app.network.client;

import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.obmedex.wifinet.R;

import app.ui.MessageInfo;

/**
 * Chat list adapter: messages from currentSender are drawn red and aligned to the end; all others
 * are blue and aligned to the start.
 */
public class ChatMessageAdapter extends RecyclerView.Adapter {

    public interface BindListener {
        void onItemBound();
    }

    public int screenWidth;

    public ArrayList<MessageInfo> messages = new ArrayList<>();
    public BindListener listener;

    public String currentSender = "";

    /**
     * True only while onBindViewHolder runs, including during the listener callback.
     */
    public boolean isBinding = false;

    public static class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public LinearLayout rootLayout;
        public LinearLayout containerLayout;
        public TextView messageText;

        public MessageViewHolder(View v) {
            super(v);

            rootLayout = v.findViewById(R.id.message_item_root);
            containerLayout = v.findViewById(R.id.message_item_container);
            messageText = v.findViewById(R.id.style_message_item_text);


            v.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Tapping a message shows its full text in a toast.
            Toast.makeText(view.getContext(), messageText.getText().toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Screen width is read once, here at construction.
     */
    public ChatMessageAdapter(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message, parent, false);
        return new MessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MessageViewHolder holder = (MessageViewHolder) viewHolder;
        isBinding = true;

        holder.messageText.setText(String.format("%s: %s", messages.get(position).nickname, messages.get(position).message));

        // Bubbles take 60% of the screen width, so 1080 px gives 648 px.
        holder.containerLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(screenWidth * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT));

        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(holder.itemView.getResources().getDimensionPixelSize(R.dimen.big_margin));
        // nickname must not be null.
        if (messages.get(position).nickname.equals(currentSender)) {
            bg.setColor(holder.itemView.getResources().getColor(R.color.colorPrimaryRed));
            holder.rootLayout.setGravity(Gravity.END);
        } else {
            bg.setColor(holder.itemView.getResources().getColor(R.color.colorPrimaryBlue));
            holder.rootLayout.setGravity(Gravity.START);
        }
        holder.containerLayout.setBackground(bg);


        // The listener runs every time the item at position 0 is bound.
        if (listener != null && position == 0)
            listener.onItemBound();

        isBinding = false;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void addMessages(ArrayList<MessageInfo> messages) {
        // Added messages go to the front. The notify call uses the size of the added list, so
        // adding 3 to 10 items inserts positions 0 to 2.
        this.messages.addAll(0, messages);
        notifyItemRangeInserted(0, messages.size());
    }

    public void addMessage(MessageInfo message) {
        messages.add(message);
        notifyItemChanged(messages.size() - 1);
    }
}
