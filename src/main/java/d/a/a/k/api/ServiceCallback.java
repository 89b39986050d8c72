/*
 * Callback contract with no logic of its own: implementers report activity, state, name and
 * connection ids, send files as chunks or pixel arrays, start or cancel picture requests, react to
 * storage permission, and supply or replace item lists per Message2.SourceType. Any ordering
 * between these calls is left to the implementing class and its callers.
 */
package d.a.a.k.api;

import app.net.server.ConnectionHandler;
import d.a.a.k.transport.Message2;
import app.ui.MessageInfo;

import java.util.ArrayList;

public interface ServiceCallback {
	public void cancelTransfer();
	public void notifyStorageGranted();
	public boolean isActive();
	public void setActive(boolean active);
	public void addItem(MessageInfo item);
	public void cancelPictureRequest(int connectionId);
	public int getConnectionId();
	public void requestPicture(int connectionId, Message2.SourceType objectType, String object);
	public void sendChunk(Boolean exception, byte[] dataBytePart, Long size, int sourceId);
	public void sendFile(int targetConnectionId, String path);
	public boolean hasStoragePermission();
	public int getLookingConnectionId();
	public void setFileList(int action, Message2.SourceType objectType, ArrayList list, boolean storagePermission);
	public void reset();
	public void sendPicturePart(int[] pixels);
	public ConnectionHandler.ConnectionState getState();
	public String getName();
	public void updateState(int connectionId, String name, ConnectionHandler.ConnectionState state);
	public ArrayList getItems(Message2.SourceType sourceType);
}
