package ru.obmedex.wifinet.room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.obmedex.wifinet.Device;
import ru.obmedex.wifinet.room.client.ClientActivity;
import ru.obmedex.wifinet.room.server.ServerActivity;

@RunWith(RobolectricTestRunner.class)
public class RoomTest extends Room {
    @Test
    public void joinsOpenRoom() throws Exception {
        setting("ROOM_NAME", "Кухня");
        setting("USERNAME", "Аня");
        serve();
        ServerActivity host = host();
        ClientActivity guest = join(start());
        Device.waitFor("the room's title", () -> "Комната: Кухня".equals(String.valueOf(guest.toolbar.getTitle())));
        shows(guest.usersRecyclerView, "Кухня в сети");
        shows(host.usersRecyclerView, "Аня в сети");
    }
}
