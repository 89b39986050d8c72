/*
 * Reads and edits the app's private "preferences" store: an entrance type, two ';'-separated lists
 * of packages and files to share, and a room name and username. The two remove methods rebuild a
 * list without the given entry and commit it synchronously, so a getter called afterwards sees the
 * change.
 */
package app.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class AppSettings {
    public SharedPreferences prefs;

    public AppSettings(Context context){
        prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public final SharedPreferences.Editor edit(){
        return prefs.edit();
    }

    public int getEntranceType(){
        return prefs.getInt("ENTRANCE_TYPE", 101);
    }

    public String getPackagesToShare(){
        return prefs.getString("PACKAGES_TO_SHARE", "");
    }

    public String getFilesToShare(){
        return prefs.getString("FILES_TO_SHARE", "");
    }

    public String getRoomName(){
        // With no stored value, the device name is used: MODEL alone when it already starts with
        // MANUFACTURER ("Maker X1" stays "Maker X1"), otherwise both joined by a space ("X1"
        // becomes "Maker X1").
        return prefs.getString("ROOM_NAME", Build.MODEL.startsWith(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL);
    }

    public String getUsername(){
        return prefs.getString("USERNAME", Build.MODEL.startsWith(Build.MANUFACTURER) ? Build.MODEL : Build.MANUFACTURER + " " + Build.MODEL);
    }

    public void removeFileToShare(String path){
        // An empty path leaves the store untouched; otherwise every entry equal to path is
        // dropped, duplicates included.
        if (path.length() > 0) {
            String[] array = getFilesToShare().split(";");
            StringBuilder filesToShare = new StringBuilder();
            for (int j = 0; j < array.length; j++) {
                String entry = array[j];
                if (!entry.equals(path)) {
                    if (filesToShare.length() > 0) {
                        filesToShare.append(";");
                    }
                    filesToShare.append(entry);
                }
            }
            edit().putString("FILES_TO_SHARE", filesToShare.toString()).commit();
        }
    }

    public void removePackageToShare(String packageName){
        if (packageName.length() > 0) {
            String[] array = getPackagesToShare().split(";");
            StringBuilder packagesToShare = new StringBuilder();
            for (int j = 0; j < array.length; j++) {
                String entry = array[j];
                // Empty entries are dropped too, so removing "c" from "a;;b" stores "a;b".
                if (!entry.equals(packageName) && entry.length() > 0) {
                    if (packagesToShare.length() > 0) {
                        packagesToShare.append(";");
                    }
                    packagesToShare.append(entry);
                }
            }
            edit().putString("PACKAGES_TO_SHARE", packagesToShare.toString()).commit();
        }
    }
}
