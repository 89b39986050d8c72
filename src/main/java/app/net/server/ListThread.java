/*
 * Builds the local side's list of shared items for one source type and passes it, with the mode,
 * to the server's updateObjects under the local id -1. For FILE, a given path becomes a one-item
 * list; otherwise the shared catalogs are read from preferences after missing files are pruned.
 * For APP, uninstalled packages are pruned and findApps is called with the path, and the owner's
 * apps list is updated to match the mode.
 */
package app.net.server;

import android.content.pm.PackageManager;

import app.share.Utils;

import app.network.client.ClientConnection;

import d.a.a.k.transport.AppItem;
import d.a.a.k.transport.Message2.SourceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class ListThread extends Thread{
    public final LocalConnectionHandler owner;
    public final SourceType type;
    public final String path;
    public final PackageManager packageManager;
    public final int mode;

    public ListThread(LocalConnectionHandler owner,
                      SourceType type,
                      String path,
                      PackageManager packageManager,
                      int mode){
        super();
        this.owner = owner;
        this.type = type;
        this.path = path;
        this.packageManager = packageManager;
        this.mode = mode;
    }

    @Override
    public void run() {
        ArrayList list = null;
        // For any other type, list stays null and null is what updateObjects receives.
        switch(type){
            case FILE:
                if(path != null){
                    list = new ArrayList<>(Collections.singletonList(path));
                } else{
                    ConnectionServer server = (ConnectionServer) owner.service;
                    Utils.removeMissingFiles(server.preferences);
                    String sharedCatalogs = server.preferences.getFilesToShare();
                    list = new ArrayList();
                    // The length check matters because "".split(";") gives [""], one empty name;
                    // with it, an empty preference yields an empty list, while "a;b" yields [a,
                    // b].
                    if (sharedCatalogs.length() > 0) {
                        list.addAll(Arrays.asList(sharedCatalogs.split(";")));
                    }
                }
                break;
            case APP:
                ConnectionServer server = (ConnectionServer) owner.service;
                Utils.removeUninstalledPackages(server.preferences, packageManager);
                list = ClientConnection.findApps(packageManager, server.preferences.getPackagesToShare(), path);
                // mode 0 adds the found app, mode 1 removes it
                if(mode == 0) {
                    // Takes the first result only; if findApps returns an empty list, get(0)
                    // throws IndexOutOfBoundsException and updateObjects is never reached.
                    owner.apps.add((AppItem) list.get(0));
                } else
                    if( mode == 1){
                    AppItem appItem = (AppItem) list.get(0);
                    for(int i = 0; i < owner.apps.size(); i++){
                        // Entries are matched by their version field, and only the first match is
                        // removed. Any mode other than 0 or 1 leaves apps unchanged but still
                        // reaches updateObjects.
                        if(owner.apps.get(i)
                                .version.equals(appItem.version)){
                            owner.apps.remove(i);
                            break;
                        }
                    }
                }
                break;
        }
        ((ConnectionServer) owner.service).updateObjects
                (-1, type, mode, list);

    }
}
