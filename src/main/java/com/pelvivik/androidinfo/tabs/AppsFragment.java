/*
 * Lists installed apps under a spinner filter and shows one app's details, including its storage
 * sizes, in a dialog. A spinner selection clears the shared list and size map, then starts a
 * background task that reads installed packages and keeps all, user or system ones. That task
 * builds an AppData per package and seeds an empty size entry for each. The main thread then
 * appends the results, sorts them by name and refreshes the adapter. Tapping a row records its
 * package, requests its sizes by a route chosen by API level, and builds the dialog one second
 * later from whatever the size map holds by then.
 */
package com.pelvivik.androidinfo.tabs;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.pelvivik.androidinfo.CommonUtilities;
import com.pelvivik.androidinfo.R;
import com.pelvivik.androidinfo.pojo.AppData;
import com.pelvivik.androidinfo.pojo.AppSize;
import com.pelvivik.androidinfo.view.CustomAppInfoAdapter;
import com.pelvivik.androidinfo.view.NonScrollListView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @noinspection ConstantConditions, ThrowablePrintedToSystemOut
 */
public class AppsFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    private View viewApps = null;
    private NonScrollListView lvAllApps = null;
    private Spinner spiAppType = null;
    private Context mContext = null;
    private ProgressBar progressBar = null;
    private TextView tvAppCount = null;
    private CustomAppInfoAdapter adapter = null;
    /**
     * The adapter keeps references to this list and to the size map, so both are cleared and
     * refilled in place rather than replaced. The map is also written off the main thread, by the
     * list task and by the size callbacks below API 26.
     */
    private List<AppData> lstAppList = new ArrayList<>();
    private Map<String, AppSize> mapAppSize = new ConcurrentHashMap<>();
    private AppListTaskAsyncTask listTaskAsyncTask = null;
    /**
     * Package of the last tapped row. The size routines read it from here and skip the query while
     * it is empty, which it is until the first click.
     */
    private String mSelectedAppPackageName = "";

    /**
     * Latest details dialog, kept so its show listener can reach its buttons and so
     * onActivityResult can close it.
     */
    private AlertDialog dialog = null;

    public AppsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built here, after onAttach has set mContext, which the adapter and later
        // lookups need.
        viewApps = inflater.inflate(R.layout.fragment_apps, container, false);
        initializeViews();
        return viewApps;
    }

    //Initialize on Attach
    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }

    //Initialize All Views
    private void initializeViews() {
        //Recognize All Views
        progressBar = viewApps.findViewById(R.id.pbAppInfo);
        tvAppCount = viewApps.findViewById(R.id.tvAppCount);

        // The adapter is handed the very list and map instances held in the fields, so replacing
        // either field later would leave it showing stale data.
        adapter = new CustomAppInfoAdapter(lstAppList, mapAppSize, mContext);
        lvAllApps = viewApps.findViewById(R.id.lvAppsInfo);
        //Enable Nested Scrolling
        ViewCompat.setNestedScrollingEnabled(lvAllApps, true);
        lvAllApps.setAdapter(adapter);
        lvAllApps.setOnItemClickListener(this);

        spiAppType = viewApps.findViewById(R.id.spiAppType);
        // Position 1 is the user-app filter in doInBackground, where 0 means all apps and 2 means
        // system apps.
        spiAppType.setOnItemSelectedListener(this);
        //Select User Apps Without Animation
        spiAppType.setSelection(1, false);
    }

    //Item Selected Callback from the spinner selection
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The spinner position is passed straight through as the filter index.
        reloadListView(i);
    }

    //Reload the List When Spinner Selection Changes
    private void reloadListView(int index) {
        if (lstAppList == null) {
            lstAppList = new ArrayList<>();
        }
        //Clear The Previous List
        lstAppList.clear();
        // Sizes are keyed by package name. Clearing them drops the previous filter's entries
        // before the new task re-seeds placeholders.
        mapAppSize.clear();
        //Notify Data Set Changes To Adapter
        adapter.notifyDataSetChanged();
        //Set App Count
        tvAppCount.setText(getString(R.string.app_count, lstAppList.size()));

        //Execute a AsyncTask to get The App List
        // A task still loading an earlier selection is cancelled, so its apps are never added.
        if (listTaskAsyncTask != null) {
            // With false the background thread is not interrupted. AsyncTask then delivers
            // completion to onCancelled instead of onPostExecute.
            listTaskAsyncTask.cancel(false);
        }
        listTaskAsyncTask = new AppListTaskAsyncTask();
        // The index travels as the task's single Integer parameter and is read back as params[0].
        listTaskAsyncTask.execute(index);
    }


    private void setAllAppsIntoList(List<AppData> lstApps) {
        // Runs on the task's background thread. GET_PERMISSIONS fills requestedPermissions, which
        // getAppData passes on for the dialog's permission list.
        for (PackageInfo packageInfo : mContext.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            lstApps.add(getAppData(packageInfo));
        }
    }

    private void setUserAppsIntoList(List<AppData> lstApps) {
        for (PackageInfo packageInfo : mContext.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            // This is the complement of setSystemAppsIntoList, so together the two keep every
            // package that setAllAppsIntoList keeps.
            if (isSystemPackage(packageInfo))
                continue;
            lstApps.add(getAppData(packageInfo));
        }
    }

    private void setSystemAppsIntoList(List<AppData> lstApps) {
        for (PackageInfo packageInfo : mContext.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            if (isSystemPackage(packageInfo))
                lstApps.add(getAppData(packageInfo));
        }
    }

    //A Method to Check a Package is a System Package
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        // Only the FLAG_SYSTEM bit is tested. Flags with that bit set give a nonzero mask and
        // count as system, whatever other bits are set.
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    //Retrieve application information from package information Class
    private AppData getAppData(PackageInfo packageInfo) {
        // Called from the background task, so it only builds data and seeds the map; the shared
        // list is touched later on the main thread.
        PackageManager packageManager = mContext.getPackageManager();
        //Get App Package Name, Name, Icon etc and put into the POJO Class
        String packageName = packageInfo.packageName,
                name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);

        //Get App Installer Information
        String appInstallerName = packageManager.getInstallerPackageName(packageInfo.packageName);

        if (appInstallerName == null) {
            // A null installer name gets a fixed label, and known installer package names below
            // get display labels. Any other name is shown exactly as returned.
            appInstallerName = "Site load";
        } else if ("com.android.vending".equals(appInstallerName)) {
            appInstallerName = "Google Play Store";
        } else if ("com.xiaomi.mipicks".equals(appInstallerName)) {
            appInstallerName = "Apps";
        } else if ("com.xiaomi.discover".equals(appInstallerName)) {
            appInstallerName = "System App Updater";
        } else if ("com.miui.securitycenter".equals(appInstallerName)) {
            appInstallerName = "Security";
        } else if ("com.facebook.system".equals(appInstallerName)) {
            appInstallerName = "Facebook App Installer";
        } else if ("system".equals(appInstallerName)) {
            appInstallerName = "Android System";
        }

        // Seeds a zero-size placeholder so the dialog always finds an entry for a listed package.
        // A later size query for the same package overwrites it.
        mapAppSize.put(packageName, new AppSize());

        return new AppData(
                //Pass AppName, PackageName, Version Information Into the App Data Class
                name, packageName, packageInfo.versionName, String.valueOf(packageInfo.versionCode),
                //Also App Icon, Install Times, Permissions etc.
                icon, packageInfo.firstInstallTime, packageInfo.lastUpdateTime,
                packageInfo.requestedPermissions,
                packageInfo.applicationInfo.targetSdkVersion,
                appInstallerName
        );
    }

    //OnItemClick Callback of ListView
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        final AppData selectedApp = adapter.getItem(i);
        if (selectedApp == null) {
            return;
        }

        // Stored in a field because the size routines read the package from there rather than
        // taking a parameter.
        mSelectedAppPackageName = selectedApp.getPackageName();

        // From API 26 up this may instead open the usage-access screen and return without
        // querying.
        retrieveAppSize();

        //Create a post delayed handler and run it
        new Handler().postDelayed(new Runnable() {
            // The dialog reads sizes only once, when it is built one second after the click.
            // Lookups below API 26 answer through a callback, so their result appears only if it
            // arrived within that second.
            @Override
            public void run() {
                //Now Show the Dialog, unless the fragment has left its activity in the meantime
                if (isAdded())
                    showAppDetailsInDialog(selectedApp);
            }
        }, 1000);
    }

    //Show the details of the selected app in a dialog.
    public void showAppDetailsInDialog(AppData app) {
        if (app == null)
            return;

        // Inflated with a null parent because the dialog, not a view hierarchy, becomes the
        // layout's owner.
        View customizeLayout = LayoutInflater.from(mContext).inflate(R.layout.dialog_app_select, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // With cancel disabled, the dialog closes only through the Close button or an explicit
        // dismiss such as the one in onActivityResult.
        builder.setCancelable(false);
        builder.setView(customizeLayout);
        builder.setTitle(app.getName());
        builder.setIcon(app.getIcon());

        //Fill Data to Dialog
        ((TextView) customizeLayout.findViewById(R.id.tvDialogPackageName)).setText(app.getPackageName());
        // Version name 1.2 with code 12 gives "1.2 (12)"; a null version name prints as "null".
        String version = app.getVersionName() + " (" + app.getVersionCode() + ")";
        ((TextView) customizeLayout.findViewById(R.id.tvDialogVersion)).setText(version);
        ((TextView) customizeLayout.findViewById(R.id.tvDialogTargetSDK)).setText(String.valueOf(app.getTargetSdkVersion()));
        ((TextView) customizeLayout.findViewById(R.id.tvDialogInstaller)).setText(app.getAppInstallerName());

        TextView tvDialogDate = customizeLayout.findViewById(R.id.tvDialogInstallationDate);
        // Install and update times are epoch milliseconds, so they convert directly into Date.
        tvDialogDate.setText(CommonUtilities.getFormattedDate(new Date(app.getFirstInstallTime()), CommonUtilities.FORMAT_LONG_DATE));

        tvDialogDate = customizeLayout.findViewById(R.id.tvDialogUpdateDate);
        tvDialogDate.setText(CommonUtilities.getFormattedDate(new Date(app.getLastUpdateTime()), CommonUtilities.FORMAT_LONG_DATE));

        // A package missing from the map falls back to all-zero sizes. The total is code plus
        // data, with cache shown separately; 10 MB of code and 5 MB of data show a 15 MB total.
        AppSize appSize = null;
        if (mapAppSize.containsKey(app.getPackageName())) {
            appSize = mapAppSize.get(app.getPackageName());
        } else {
            appSize = new AppSize();
        }

        ((TextView) customizeLayout.findViewById(R.id.tvApplicationSize)).setText(mContext.getString(R.string.application, CommonUtilities.getValue(appSize.getCodeSize())));
        ((TextView) customizeLayout.findViewById(R.id.tvDataSize)).setText(mContext.getString(R.string.data, CommonUtilities.getValue(appSize.getDataSize())));
        ((TextView) customizeLayout.findViewById(R.id.tvTotalSize)).setText(mContext.getString(R.string.total, CommonUtilities.getValue(appSize.getCodeSize() + appSize.getDataSize())));
        ((TextView) customizeLayout.findViewById(R.id.tvCacheSize)).setText(mContext.getString(R.string.cache, CommonUtilities.getValue(appSize.getCacheSize())));

        StringBuilder stringBuilder = new StringBuilder();
        if (app.getPermissions() != null) {
            for (String permission : app.getPermissions()) {
                // A line break goes before every entry except the first, detected by the builder
                // still being empty. Two permissions A and B give " - A", a break, then " - B". An
                // empty array leaves the text empty, while a null array shows "Not found".
                if (!TextUtils.isEmpty(stringBuilder.toString()))
                    stringBuilder.append("\n");

                stringBuilder.append(" - ");
                stringBuilder.append(permission);
            }
        } else {
            stringBuilder.append("Not found");
        }

        ((TextView) customizeLayout.findViewById(R.id.tvDialogPermissions)).setText(stringBuilder.toString());

        // Buttons are created with null listeners and wired in onShow. A listener set on the
        // Button view replaces the builder's handling, which would dismiss on any button, so
        // Settings leaves the dialog open.
        builder.setPositiveButton(R.string.close, null);
        builder.setNeutralButton(R.string.settings, null);
        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the system details screen for this package through a package: URI
                        // while the dialog stays open behind it.
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + app.getPackageName()));
                        startActivity(intent);
                    }
                });
            }
        });
        dialog.show();

        // getButton returns the buttons only once the dialog exists, so the colors are applied
        // after show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
    }

    private void retrieveAppSize() {
        // There are three routes by API level. From 26 up, StorageStatsManager is used and needs
        // usage access. For 24 to 25 and for 23 or lower, the hidden getPackageSizeInfo is called
        // by reflection with two and three arguments respectively.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(!hasUsageStatsPermission(mContext)) {
                // Without usage access, only the settings screen opens, using request code 1005
                // matched in onActivityResult. No size is queried, so the dialog shows the
                // placeholder sizes. NO_HISTORY keeps that screen off the back stack once the user
                // leaves it.
                startActivityForResult(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY), 1005);
            } else {
                retrieveAppSizeForAPIGreaterThanEqualTo26();
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1){
            retrieveAppSizeForAPI24And25();
        } else{
            retrieveAppSizeForAPILessThanEqualTo23();
        }
    }

    /**
     * synchronized on the fragment serializes the size routines with one another, but the observer
     * callback runs later, outside this lock.
     */
    private synchronized void retrieveAppSizeForAPILessThanEqualTo23() {
        try {
            PackageManager pm = mContext.getPackageManager();
            Class<?> pmClass = pm.getClass();

            String packageName = mSelectedAppPackageName;
            if (!TextUtils.isEmpty(packageName)) {
                // myUserId is static, so the pm receiver passed to invoke is ignored, and the cast
                // unboxes the returned Integer.
                int userId = (int) UserHandle.class.getMethod("myUserId").invoke(pm);
                Method method = pmClass.getMethod("getPackageSizeInfo", String.class, Integer.TYPE, IPackageStatsObserver.class);
                // The observer answers after this method returns, off the main thread. The result
                // is stored under the package name reported in the stats rather than under
                // packageName.
                method.invoke(pm, packageName, userId, new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(final PackageStats packageStats, boolean succeeded) {
                        mapAppSize.put(packageStats.packageName, new AppSize(packageStats.dataSize, packageStats.cacheSize, packageStats.codeSize));
                    }
                });
            }
        } catch(Exception e) {
            // Any reflection or lookup failure is only printed, so the placeholder entry stays and
            // the dialog shows zeros.
            e.printStackTrace();
        }
    }

    private synchronized void retrieveAppSizeForAPI24And25() {
        try {
            PackageManager pm = mContext.getPackageManager();
            Class<?> pmClass = pm.getClass();

            String packageName = mSelectedAppPackageName;
            if (!TextUtils.isEmpty(packageName)) {
                // Same lookup as the route for 23 or lower, without the user-id argument.
                Method method = pmClass.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                method.invoke(pm, packageName, new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(final PackageStats packageStats, boolean succeeded) {
                        mapAppSize.put(packageStats.packageName, new AppSize(packageStats.dataSize, packageStats.cacheSize, packageStats.codeSize));
                    }
                });
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private synchronized void retrieveAppSizeForAPIGreaterThanEqualTo26() {
        try {
            StorageStatsManager storageStatsManager = (StorageStatsManager) mContext.getSystemService(Context.STORAGE_STATS_SERVICE);
            StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);

            // If either service is unavailable, no query is made and the placeholder stays.
            if(storageStatsManager == null || storageManager == null){
                return;
            }

            UserHandle userHandle = Process.myUserHandle();
            StorageVolume storageVolume = storageManager.getPrimaryStorageVolume();
            // A null UUID maps to StorageManager.UUID_DEFAULT, and any other string is parsed. A
            // malformed string would throw into the catch below.
            String uuidStr = storageVolume.getUuid();

            UUID storageUuid =
                    uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);

            String packageName = mSelectedAppPackageName;
            if(!TextUtils.isEmpty(packageName)){
                // This query is synchronous, so unlike the older routes the map holds the result
                // before the delayed dialog is built. Its app bytes become the code size.
                StorageStats storageStats = storageStatsManager.queryStatsForPackage(storageUuid, packageName, userHandle);
                mapAppSize.put(packageName, new AppSize(storageStats.getDataBytes(), storageStats.getCacheBytes(), storageStats.getAppBytes()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Checks whether usage access has been granted, which the size query on API 26+ relies on.
    // The grant screen is opened with Settings.ACTION_USAGE_ACCESS_SETTINGS.
    public static boolean hasUsageStatsPermission(Context context) {
        // Below Lollipop, access is reported as not granted; retrieveAppSize only calls this from
        // API 26 up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        final AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        boolean granted = false;
        if(appOps != null){
            final int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), context.getPackageName());
            // MODE_DEFAULT gives no answer from the app-op itself, so the PACKAGE_USAGE_STATS
            // permission check decides. Any other mode counts only if it is MODE_ALLOWED, so
            // MODE_IGNORED gives false, as does a missing AppOpsManager.
            if (mode == AppOpsManager.MODE_DEFAULT) {
                granted = (context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS)
                        == PackageManager.PERMISSION_GRANTED);
            } else {
                granted = (mode == AppOpsManager.MODE_ALLOWED);
            }
        }
        return granted;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1005 is the code used when opening the usage-access screen. On return, a showing dialog
        // is closed, so tapping the app again re-runs the access check and the size lookup.
        if(1005 == requestCode){
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Loads one filter's apps off the main thread and publishes them on it. reloadListView keeps
     * at most one instance current by cancelling the previous one.
     */
    private class AppListTaskAsyncTask extends AsyncTask<Integer, Void, List<AppData>> {
        @Override
        protected void onPreExecute() {
            //Show Progress Bar
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(100);
        }

        @Override
        protected List<AppData> doInBackground(Integer... params) {
            int index = params[0];
            // Runs off the main thread and fills a list of its own. Adding it to lstAppList,
            // sorting and the adapter refresh happen in onPostExecute on the main thread.
            List<AppData> lstApps = new ArrayList<>();
            // Any index other than 0, 1 or 2 leaves the list empty.
            if (index == 0) {
                setAllAppsIntoList(lstApps);
            } else if (1 == index) {
                setUserAppsIntoList(lstApps);
            } else if (2 == index) {
                setSystemAppsIntoList(lstApps);
            }
            return lstApps;
        }

        //This method will be called after doInBackground because doInBackground run into a different thread.
        //It will be called in main ui thread
        @Override
        protected void onPostExecute(List<AppData> lstApps) {
            //Hide The Progress Bar
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);

            // Appends to the list the adapter holds, which reloadListView emptied before starting
            // this task.
            lstAppList.addAll(lstApps);

            tvAppCount.setText(getString(R.string.app_count, lstAppList.size()));
            // Names are compared upper-cased, so case is ignored and "apple" sorts before
            // "Banana". The count was taken before sorting, which does not change the size.
            Collections.sort(lstAppList, AppData.comparatorAppName);
            adapter.notifyDataSetChanged();
        }
    }
}
