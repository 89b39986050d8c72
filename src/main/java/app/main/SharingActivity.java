/*
 * Abstract activity for screens where the user picks files and apps to share. Each choice is kept
 * as a semicolon-separated string in AppSettings, and every change is announced by a broadcast
 * limited to this package. setUp wires the picker fragments' listeners and the full-width end
 * drawer. loadSelection builds a FreeObjectsSheet that shows the current choices and carries the
 * edit, open and remove callbacks, and selectTab opens the drawer and copies the sheet's choices
 * into the picker adapters. Edit and open first need WRITE_EXTERNAL_STORAGE; while that request is
 * pending the sheet survives onPause, and the result handler resumes with the type stored in the
 * activity's intent.
 */
package app.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.DisplayMetrics;
import android.view.Gravity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.share.Utils;

import com.google.android.material.navigation.NavigationView;

import app.share.AppSettings;
import app.share.DrawerLockListener;
import app.core.base.main.SelectionCallbacks;
import app.freeobjects.FreeObjectsSheet;
import app.select.ui.AppsAdapter;
import app.select.ui.AppsFragment;
import app.select.ui.FilesAdapter;
import app.select.ui.FilesFragment;
import app.select.ui.FreeObjectsController;
import d.a.a.k.transport.AppItem;
import d.a.a.k.transport.Message2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import ru.obmedex.wifinet.R;
import ru.obmedex.wifinet.room.client.ClientService;
import ru.obmedex.wifinet.room.server.back.ServerService;

public abstract class SharingActivity extends AppCompatActivity {
    /**
     * Read in setUp without a null check, so it has to be assigned before setUp runs.
     */
    public DrawerLayout drawerLayout;
    public FreeObjectsController contentHolder;
    /**
     * The selection sheet: null until loadSelection and again after onPause dismisses it, yet
     * selectTab reads its pages, so loadSelection must come first.
     */
    public FreeObjectsSheet controller;
    public AppSettings sharer;
    /**
     * Intent action for the broadcasts sent by shareFile, sharePackage and the permission handler.
     */
    public String actionName;
    /**
     * Set while a storage-permission request is open so that onPause, which the permission dialog
     * triggers, leaves the sheet in place; any permission result clears it.
     */
    public boolean pendingPermission = false;

    /**
     * Stores the settings and broadcast action, builds the picker holder, and routes each file or
     * app toggle from its fragments to shareFile or sharePackage with this same settings object.
     */
    public void setUp(AppSettings sharer, String actionName) {
        this.sharer = sharer;
        this.actionName = actionName;

        contentHolder = new FreeObjectsController(this);
        contentHolder.getFilesFragment().listener = (filePath, share) -> shareFile(sharer, filePath, share);
        contentHolder.getAppsFragment().listener = (appInfo, share) -> sharePackage(sharer, appInfo, share);

        // Locked closed at the end edge, the drawer cannot be swiped open; selectTab opens it in
        // code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        drawerLayout.addDrawerListener(new DrawerLockListener(drawerLayout));

        // The default display's metrics supply the drawer width, so a screen 1080 pixels wide gets
        // a drawer 1080 pixels wide.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        NavigationView navigationView = findViewById(R.id.select_shared_files_navigation_view);

        // the selection drawer takes the full screen width
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) navigationView.getLayoutParams();
        params.width = displayMetrics.widthPixels;
        navigationView.setLayoutParams(params);
    }

    /**
     * A true share flag removes the path from the saved files and a false one appends it; the
     * broadcast then carries action 1 for true or 0 for false, together with the path and the FILE
     * type.
     */
    public void shareFile(AppSettings sharer, String filePath, boolean share) {
        if (share) {
            sharer.removeFileToShare(filePath);
        } else {
            String filesToShare = sharer.getFilesToShare();
            sharer.edit().putString(
                    "FILES_TO_SHARE",
                    filesToShare + (filesToShare.length() > 0 ? ";" : "") + filePath
            ).commit();
        }
        Intent addFileToSendIntent = new Intent(actionName);
        // setPackage keeps the broadcast inside this app's own package.
        addFileToSendIntent.setPackage(getPackageName());
        addFileToSendIntent.putExtra("action_extra", 311);
        addFileToSendIntent.putExtra("action", share ? 1 : 0);
        addFileToSendIntent.putExtra("object_type", Message2.SourceType.FILE);
        addFileToSendIntent.putExtra("object", filePath);
        sendBroadcast(addFileToSendIntent);
    }

    /**
     * Same flow as shareFile, keyed by the package name of the resolved activity, stored under
     * PACKAGES_TO_SHARE and sent with APP as the object type.
     */
    public void sharePackage(AppSettings sharer, ResolveInfo resolveInfo, boolean share) {
        String packageName = resolveInfo.activityInfo.packageName;
        if (share) {
            sharer.removePackageToShare(packageName);
        } else {
            String packagesToShare = sharer.getPackagesToShare();
            sharer.edit().putString(
                    "PACKAGES_TO_SHARE",
                    packagesToShare + (packagesToShare.length() > 0 ? ";" : "") + packageName
            ).commit();
        }
        Intent addPackageToSendIntent = new Intent(actionName);
        addPackageToSendIntent.setPackage(getPackageName());
        addPackageToSendIntent.putExtra("action_extra", 311);
        addPackageToSendIntent.putExtra("action", share ? 1 : 0);
        addPackageToSendIntent.putExtra("object_type", Message2.SourceType.APP);
        addPackageToSendIntent.putExtra("object", resolveInfo.activityInfo.packageName);
        sendBroadcast(addPackageToSendIntent);
    }

    /**
     * All the setup happens only when the end drawer is closed, so with the drawer already open
     * the call just changes the page; a null type leaves the page as it is.
     */
    public final void selectTab(Message2.SourceType type) {
        if (!drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.openDrawer(Gravity.END);
            contentHolder.getFilesFragment().reloadFiles();
            AppsFragment appsFragment = contentHolder.getAppsFragment();
            // The package list is read only while the apps fragment has a non-null context; otherwise
            // the apps adapter keeps its previous contents.
            if (appsFragment.getContext() != null) {
                AppsAdapter appsAdapter = appsFragment.adapter;
                List<ResolveInfo> launcherApps = Utils.getLauncherActivities(appsFragment.getContext().getPackageManager());
                ArrayList<ResolveInfo> userApps = new ArrayList<>();
                for (ResolveInfo info : launcherApps) {
                    // system apps are left out
                    if ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                        userApps.add(info);
                    }
                }
                // apps and appInfos are kept the same length; appInfos starts as all nulls, one
                // per app, and is filled below only for apps that are already shared.
                appsAdapter.apps.clear();
                appsAdapter.apps.addAll(userApps);
                appsAdapter.appInfos.clear();
                appsAdapter.appInfos.addAll(Arrays.asList(new AppItem[userApps.size()]));
                appsAdapter.notifyDataSetChanged();
            }
            FilesFragment filesFragment = contentHolder.getFilesFragment();
            // Files are marked selected by copying the sheet's own path list, which is why
            // controller must be non-null here.
            List<String> sharedFiles = controller.getFilesPage().adapter.paths;
            FilesAdapter filesAdapter = filesFragment.adapter;
            filesAdapter.selectedPaths.clear();
            filesAdapter.selectedPaths.addAll(sharedFiles);
            filesAdapter.notifyDataSetChanged();
            AppsFragment selectedAppsFragment = contentHolder.getAppsFragment();
            List<AppItem> sharedApps = controller.getAppsPage().adapter.items;
            AppsAdapter selectedAppsAdapter = selectedAppsFragment.adapter;
            // The nested scan compares each shared item's version field with every listed package.
            // For example, apps [p1, p2] and a shared item whose version is p2 fill appInfos[1]
            // and leave appInfos[0] null. Entries are only set, never reset, so when the apps list
            // was not rebuilt above, older matches stay.
            for (int i = 0; i < sharedApps.size(); i++) {
                for (int position = 0; position < selectedAppsAdapter.apps.size(); position++) {
                    if (selectedAppsAdapter.apps.get(position).activityInfo.packageName
                            .equals(sharedApps.get(i).version)) {
                        selectedAppsAdapter.appInfos.set(position, sharedApps.get(i));
                    }
                }
            }
            selectedAppsAdapter.notifyDataSetChanged();
        }
        if (type != null) {
            // FILE selects page 0 and APP page 1; any other type passes -1 to the pager.
            switch (type) {
                case FILE: {
                    contentHolder.pager.setCurrentItem(0);
                    break;
                }

                case APP: {
                    contentHolder.pager.setCurrentItem(1);
                    break;
                }

                default: {
                    contentHolder.pager.setCurrentItem(-1);
                    break;
                }
            }
        }
    }

    /**
     * Builds a new sheet on each call, fills its pages from the two semicolon-separated strings,
     * installs the callbacks and shows it; an empty string leaves that page as the new sheet built
     * it.
     */
    public void loadSelection(String selectedFiles, String selectedPackages) {
        controller = new FreeObjectsSheet(this);
        controller.getArguments().putString("name", sharer.getUsername());

        if (selectedFiles.length() > 0) {
            app.freeobjects.FilesFragment filesPage = controller.getFilesPage();
            // The length check above stops an empty string from being split into a single empty
            // path; "/a;/b" becomes ["/a", "/b"].
            List<String> files = Arrays.asList(selectedFiles.split(";"));
            app.freeobjects.FilesAdapter filesAdapter = filesPage.adapter;
            filesAdapter.paths.clear();
            filesAdapter.paths.addAll(files);
            filesAdapter.notifyDataSetChanged();
            // emptyView can still be null at this point, so the empty-state update runs only once
            // it is set.
            if (filesPage.emptyView != null) {
                filesPage.updateEmptyView();
            }
        }

        if (selectedPackages.length() > 0) {
            app.freeobjects.AppsFragment appsPage = controller.getAppsPage();
            LinkedList<String> pkgs = new LinkedList<>(Arrays.asList(selectedPackages.split(";")));
            PackageManager packageManager = getPackageManager();
            List<ResolveInfo> packages = Utils.getLauncherActivities(packageManager);
            ArrayList<AppItem> appInfos = new ArrayList<>();
            // Saved packages that match no launcher entry are dropped. A package with several
            // launcher activities gets one item per activity, because the inner loop does not stop
            // at the first match. Items follow the saved order.
            for (int i = 0; i < pkgs.size(); i++) {
                for (int position = 0; position < packages.size(); position++) {
                    if (pkgs.get(i).equals(packages.get(position).activityInfo.packageName)) {
                        ResolveInfo info = packages.get(position);
                        // Label, source directory and package name come from the resolved
                        // activity, and the fourth value is left null.
                        AppItem appItem = new AppItem(
                                info.loadLabel(packageManager).toString(),
                                info.activityInfo.applicationInfo.publicSourceDir,
                                info.activityInfo.packageName,
                                null
                        );
                        appInfos.add(appItem);
                    }
                }
            }
            app.freeobjects.AppsAdapter appsAdapter = appsPage.adapter;
            // The adapter's list is replaced here, while the files page clears and refills its
            // existing list.
            appsAdapter.items = appInfos;
            appsAdapter.notifyDataSetChanged();
            if (appsPage.emptyView != null) {
                appsPage.updateEmptyView();
            }
        }

        controller.listener = new SelectionCallbacks() {
            @Override
            public void onEdit(Message2.SourceType type) {
                if (Utils.hasPermission(SharingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    selectTab(type);
                } else {
                    pendingPermission = true;
                    getIntent().putExtra("objectType", type);
                    Utils.requestPermission(SharingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
                }
            }

            @Override
            public void onOpen(Message2.SourceType type, String object) {
                if (Utils.hasPermission(SharingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // selectTab does its setup only while the drawer is closed, and null is passed
                    // so that the switch below picks the page.
                    if (!drawerLayout.isDrawerOpen(Gravity.END))
                        selectTab(null);
                    switch (type) {
                        case FILE: {
                            contentHolder.pager.setCurrentItem(0);
                            break;
                        }

                        case APP: {
                            contentHolder.pager.setCurrentItem(1);
                            break;
                        }

                        default: {
                            contentHolder.pager.setCurrentItem(-1);
                            break;
                        }
                    }
                    switch (type) {
                        case APP: {
                            AppsFragment appsFragment = contentHolder.getAppsFragment();
                            // The bounds check skips scrolling when the package is not in the
                            // list, that is, when the index is -1.
                            int position = appsFragment.adapter.indexOfPackage(object);
                            if (position > -1 && position < appsFragment.adapter.getItemCount()) {
                                LinearLayoutManager layoutManager = (LinearLayoutManager) appsFragment.recyclerView.getLayoutManager();
                                // The 20-pixel offset puts the target row a little below the top
                                // of the list, not flush with it.
                                layoutManager.scrollToPositionWithOffset(position, 20);
                            }
                            break;
                        }

                        case FILE: {
                            // The parent directory is opened first so that the file's index is
                            // looked up in that directory's listing.
                            contentHolder.getFilesFragment().openPath(new File(object).getParent());
                            FilesFragment filesFragment = contentHolder.getFilesFragment();
                            int position = filesFragment.adapter.indexOfPath(object);
                            if (position > -1 && position < filesFragment.adapter.getItemCount()) {
                                LinearLayoutManager layoutManager = (LinearLayoutManager) filesFragment.recyclerView.getLayoutManager();
                                layoutManager.scrollToPositionWithOffset(position, 20);
                            }
                            break;
                        }
                    }
                } else {
                    pendingPermission = true;
                    getIntent().putExtra("objectType", type);
                    // Only the type is saved, not the object, so after the permission is granted
                    // the page is restored but the scroll to the item is not.
                    Utils.requestPermission(SharingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
                }
            }

            @Override
            public void onRemove(Message2.SourceType type, String object) {
                // Nothing happens when sharer is null. APP and FILE remove the entry from
                // settings; other types skip that step but still send the removal broadcast.
                if (sharer != null) {
                    switch (type) {
                        case APP:
                            sharer.removePackageToShare(object);
                            break;
                        case FILE:
                            sharer.removeFileToShare(object);
                            break;
                    }
                    // The removal broadcast goes to whichever of server or client is chosen by
                    // Utils.isServiceRunning, always with action 1 meaning removal.
                    Class serviceClass = Utils.isServiceRunning(SharingActivity.this, ServerService.class.getName())
                            ? ServerService.class
                            : ClientService.class;
                    // The action here is the chosen service's class name, while the add and toggle
                    // broadcasts use actionName.
                    Intent deleteObjectIntent = new Intent(serviceClass.getName());
                    deleteObjectIntent.setPackage(getPackageName());

                    deleteObjectIntent.putExtra("action_extra", 311);
                    deleteObjectIntent.putExtra("action", 1);
                    deleteObjectIntent.putExtra("object_type", type);
                    deleteObjectIntent.putExtra("object", object);
                    sendBroadcast(deleteObjectIntent);
                }
            }
        };

        // The sheet is shown under a fixed tag, and each call shows a freshly built instance.
        controller.show(getSupportFragmentManager(), "free_objects_sheet");
    }

    @Override
    public void onBackPressed() {
        // Back closes an open selection drawer first and leaves the activity only when the drawer
        // is already closed.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // While a permission request is open the sheet survives the pause. Otherwise it is
        // dismissed and dropped and the drawer closes, so loadSelection must run again before
        // selectTab can be used.
        if (controller != null && !pendingPermission) {
            controller.dismiss();
            controller = null;

            drawerLayout.closeDrawer(Gravity.END);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        contentHolder.getFilesFragment().setRetainInstance(true);
        contentHolder.getAppsFragment().setRetainInstance(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // This is cleared before any check, so a denied or empty result also lets the next onPause
        // dismiss the sheet.
        pendingPermission = false;
        if (grantResults.length > 0 && permissions.length > 0) {
            // Only the first result is checked, and only request code 1 resumes anything; on
            // denial the drawer stays closed.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 1) {
                    // Goes three levels up from the obb directory: for
                    // <root>/Android/obb/<package> this gives <root>, the folder the file picker
                    // opens on.
                    contentHolder.getFilesFragment().openPath(getObbDir().getParentFile().getParentFile().getParent());

                    // Resumes with the type saved by the callback; a missing extra gives null, so
                    // only the drawer setup runs.
                    selectTab((Message2.SourceType) getIntent().getSerializableExtra("objectType"));

                    Intent updateRootPathIntent = new Intent(actionName);
                    updateRootPathIntent.setPackage(getPackageName());
                    // Only code 322 is sent, with no object, after the picker has been pointed at
                    // the storage root.
                    updateRootPathIntent.putExtra("action_extra", 322);
                    sendBroadcast(updateRootPathIntent);
                }
            }
        }
    }
}
