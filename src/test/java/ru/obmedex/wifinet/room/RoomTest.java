package ru.obmedex.wifinet.room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.server.ConnectionServer;
import ru.obmedex.wifinet.Device;
import ru.obmedex.wifinet.room.client.ClientActivity;
import ru.obmedex.wifinet.room.client.ClientService;
import ru.obmedex.wifinet.room.server.back.ServerService;
import ru.obmedex.wifinet.start.mvp.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {
    ServerService server;

    @After
    public void closeServer() throws Exception {
        if (server != null) ((ConnectionServer) server.server).serverSocket.close();
    }

    @Test
    public void joinsOpenRoom() {
        Device.joinHotspot();
        server = Device.start(ServerService.class, new Intent(Device.app(), ServerService.class));
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.mainActionFab.performClick();
        Device.startRequested(ClientService.class);
        Device.waitFor("the room screen", () -> {
            Intent next = shadowOf(start).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(ClientActivity.class.getName());
        });
    }
}
