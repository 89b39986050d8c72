package app.ui;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.net.server.ConnectionHandler;
import d.a.a.k.transport.ConnectionInfo;

import java.util.ArrayList;
import java.util.List;

import ru.obmedex.wifinet.R;

/**
 * Users of the room, one row per connection with its name and state; a tap on a row hands that
 * user to onItemClickListener. ownConnectionId is the id of this device's own connection.
 */
public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(ConnectionInfo user);
    }

    public List<ConnectionInfo> users = new ArrayList<>();
    public int ownConnectionId;
    public OnItemClickListener onItemClickListener;

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.room_user_item, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        ConnectionInfo user = users.get(position);
        holder.nameView.setText(user.name);
        // Resources come from the row's own view, so the text follows its current configuration.
        holder.stateView.setText(getStateText(holder.itemView.getResources(), user.state));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * The text naming a connection state; a user whose state is not known yet gets an empty
     * text.
     */
    public static String getStateText(Resources resources, ConnectionHandler.ConnectionState state) {
        // Compared with == rather than a switch, so a null state falls through to the empty text
        // instead of throwing.
        if (state == ConnectionHandler.ConnectionState.BIND)
            return resources.getString(R.string.user_state_bind);
        if (state == ConnectionHandler.ConnectionState.CONNECTED)
            return resources.getString(R.string.user_state_connected);
        if (state == ConnectionHandler.ConnectionState.SLEEP)
            return resources.getString(R.string.user_state_sleep);
        if (state == ConnectionHandler.ConnectionState.DISCONNECTED)
            return resources.getString(R.string.user_state_disconnected);
        // Reached for null and for any state not listed above.
        return "";
    }

    /**
     * Inner, not static, so each holder reads this adapter's users and listener at click time.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameView;
        public TextView stateView;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.room_user_name);
            stateView = itemView.findViewById(R.id.room_user_state);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, taps are ignored.
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(users.get(getAdapterPosition()));
        }
    }
}
