package d.a.a.k.api;

import app.net.server.ConnectionHandler;
import d.a.a.k.transport.Message2;
import app.ui.MessageInfo;

import java.util.ArrayList;

public interface ServiceCallback {
	public void cancelTransfer();
	public void stop();
	public boolean isActive();
	public void setActive(boolean b);
	public void addItem(MessageInfo item);
	public void setStatus(int status);
	public int getStatus();
	public void sendEvent(int event, Message2.SourceType objectType, String fileName);
	public void sendChunk(Boolean completed, byte[] array, Long totalSize, int connectionId);
	public void setMessage(int type, String message);
	public boolean isConnected();
	public int getCount();
	public void setFileList(int connectionId, Message2.SourceType objectType, ArrayList list, boolean b);
	public void reset();
	public void removeIds(int[] tasksIds);
	public ConnectionHandler.ConnectionState getState();
	public String getName();
	public void updateState(int connectionId, String name, ConnectionHandler.ConnectionState stateGlobal);
	public ArrayList getItems(Message2.SourceType sourceType);
}
