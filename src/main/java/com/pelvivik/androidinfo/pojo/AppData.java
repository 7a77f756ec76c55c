package com.pelvivik.androidinfo.pojo;

import android.graphics.drawable.Drawable;

import java.util.Comparator;

/**
 * A POJO Class to Hold Selected App Details[Icon, Name, Version, Permission, Installer, Installed Date etc.]
 */
public class AppData {
    /**
     * versionCode is kept as a String. The fragment fills it with String.valueOf of the package's
     * int version code.
     */
    private String name, packageName, versionName, versionCode, appInstallerName;
    /**
     * Both times are milliseconds since the epoch, as PackageInfo reports them. The dialog wraps
     * them in java.util.Date for display.
     */
    private long firstInstallTime, lastUpdateTime;
    private int targetSdkVersion;
    /**
     * May be null when the package requests no permissions, and the dialog then shows "Not found".
     */
    private String[] permissions;
    private Drawable icon;

    //Use a Comparator Class to compare app name
    public static Comparator<AppData> comparatorAppName = new Comparator<AppData>() {
        @Override
        public int compare(AppData appData1, AppData appData2) {
            // Upper-casing both names gives a case-insensitive alphabetical order, so "camera" and
            // "Camera" sort next to each other. A null name throws NullPointerException during
            // sorting.
            return appData1.getName().toUpperCase().compareTo(appData2.getName().toUpperCase());
        }
    };
    /**
     * A method to AppData Constructor
     * @param name A variable to Hold Application Name.
     * @param packageName A variable to Hold Application Package Name.
     * @param versionName A variable to Hold Application Version Name.
     * @param versionCode A variable to Hold Application Version Code.
     * @param icon A variable to Hold Application Drawable Icon.
     * @param firstInstallTime A variable to Hold Application First Install Time.
     * @param lastUpdateTime A variable to Hold Application Last Update Time.
     * @param permissions A variable to Hold Application Permissions.
     * @param targetSdkVersion A variable to Hold Application Target Sdk Version.
     * @param appInstallerName A variable to Hold Application Installer Name.
     */
    public AppData(String name, String packageName, String versionName, String versionCode,
                   Drawable icon, long firstInstallTime, long lastUpdateTime,
                   String[] permissions, int targetSdkVersion, String appInstallerName) {
        this.name = name;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.icon = icon;
        this.firstInstallTime = firstInstallTime;
        this.lastUpdateTime = lastUpdateTime;
        this.permissions = permissions;
        this.targetSdkVersion = targetSdkVersion;
        this.appInstallerName = appInstallerName;
    }

    /**
     * A method to Get Application Name.
     * @return String type of Application Name.
     */
    public String getName() {
        return name;
    }

    /**
     * A method to Get Application Package Name.
     * @return String type of Application Package Name.
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * A method to Get Application Version Name.
     * @return String type of Application Version Name.
     */
    public String getVersionName() {
        return versionName;
    }

    /**
     * A method to Get Application Version Code.
     * @return String type of Application Version Code.
     */
    public String getVersionCode() {
        return versionCode;
    }

    /**
     * A method to Get Application Icon.
     * @return Drawable type of Application Icon.
     */
    public Drawable getIcon() {
        return icon;
    }

    /**
     * A method to Get Application First Install Time.
     * @return long type of Application First Install Time.
     */
    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    /**
     * A method to Get Application Last Update Time.
     * @return long type of Last Update Time.
     */
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * A method to Get All Necessary Application Permissions.
     * @return String Array of Application Necessary Permission.
     */
    public String[] getPermissions() {
        // Returns the stored array itself, so changes a caller makes to it show up in this object.
        return permissions;
    }

    /**
     * A method to Get Application Target Sdk Version.
     * @return int type of Application Target Sdk Version
     */
    public int getTargetSdkVersion() {
        return targetSdkVersion;
    }

    /**
     * A method to Get Application Installer Name.
     * @return String type of Application Installer Name.
     */
    public String getAppInstallerName() {
        // Holds a display label for a known installer, the raw installer package name for any
        // other, or "Site load" when no installer was recorded.
        return appInstallerName;
    }
}
