/*
 * Shows label/value rows about the device, its build and its Android release in one list view.
 * onCreateView fills the instance list through setDeviceGeneralInfoInList and hands that same list
 * to a CustomInfoAdapter. getAndroidRuntime and getAndroidVersion derive two of the values, one
 * from a system property and one from the API level. getGeneralInfoList exposes the same list,
 * which holds rows only after the first onCreateView.
 */
package com.pelvivik.androidinfo.tabs;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.pelvivik.androidinfo.R;
import com.pelvivik.androidinfo.pojo.Info;
import com.pelvivik.androidinfo.view.CustomInfoAdapter;
import com.pelvivik.androidinfo.view.NonScrollListView;

import java.util.ArrayList;
import java.util.List;

public class GeneralFragment extends Fragment {

    private static final String TAG = "GeneralFragment";
    /**
     * Kept on the instance and filled once, so a view recreated for the same fragment reuses the
     * rows already collected.
     */
    private List<Info> lstGeneralInfo = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_general, container, false);

        NonScrollListView lvGeneralInfo = rootView.findViewById(R.id.lvGeneralInfo);
        // Lets the list take part in nested scrolling with an enclosing scrolling parent.
        ViewCompat.setNestedScrollingEnabled(lvGeneralInfo, true);

        // The list must be filled before the adapter is built, because the adapter is given this
        // very list.
        setDeviceGeneralInfoInList();
        lvGeneralInfo.setAdapter(new CustomInfoAdapter(lstGeneralInfo, getActivity()));

        return rootView;
    }

    private void setDeviceGeneralInfoInList() {
        if (null == lstGeneralInfo) {
            lstGeneralInfo = new ArrayList<>();
        }
        // Only an empty list is filled, so repeated onCreateView calls do not add every row a
        // second time.
        if (lstGeneralInfo.isEmpty()) {
            lstGeneralInfo.add(new Info("Model", Build.MODEL));
            lstGeneralInfo.add(new Info("Manufacture", Build.MANUFACTURER));
            lstGeneralInfo.add(new Info("Device", Build.DEVICE));
            lstGeneralInfo.add(new Info("Hardware", Build.HARDWARE));
            lstGeneralInfo.add(new Info("Brand", Build.BRAND));
            lstGeneralInfo.add(new Info("Radio Version", Build.getRadioVersion()));
            lstGeneralInfo.add(new Info("Build Number", Build.ID));
            lstGeneralInfo.add(new Info("Build Fingerprint", Build.FINGERPRINT));
            lstGeneralInfo.add(new Info("Android Runtime", getAndroidRuntime()));
            lstGeneralInfo.add(new Info("Bootloader", Build.BOOTLOADER));
            // Joins the codename with the release string, e.g. API 28 with release "9" gives "Pie
            // (9)"; for a level the switch does not name, the codename is empty and the value
            // starts with a space.
            lstGeneralInfo.add(new Info("Android Version", getAndroidVersion() + " (" + android.os.Build.VERSION.RELEASE + ")"));
            lstGeneralInfo.add(new Info("API Level", String.valueOf(android.os.Build.VERSION.SDK_INT)));
        }
    }

    /**
     * Returns an empty string when java.vm.version is null or empty; otherwise e.g. "2.1.0" gives
     * "ART 2.1.0" and "1.6.0" gives "Dalvik 1.6.0".
     */
    private String getAndroidRuntime() {
        String runtime = "";

        String vm = System.getProperty("java.vm.version");
        // VM versions starting with "2" are treated as ART, anything else as Dalvik
        if (!TextUtils.isEmpty(vm)) {
            if (vm.startsWith("2")) {
                runtime = "ART " + vm;
            } else {
                runtime = "Dalvik " + vm;
            }
        }
        return runtime;
    }

    /**
     * Maps the running API level to its codename, grouping levels that share one, e.g. 24 and 25
     * both give "Nougat"; levels outside 2 to 28 reach the default and give an empty string.
     */
    private String getAndroidVersion() {
        switch (android.os.Build.VERSION.SDK_INT) {
            case 2: {
                return "Petit Four";
            }
            case 3: {
                return "Cupcake";
            }
            case 4: {
                return "Donut";
            }
            case 5:
            case 6:
            case 7: {
                return "Eclair";
            }
            case 8: {
                return "Froyo";
            }
            case 9:
            case 10: {
                return "Gingerbread";
            }
            case 11:
            case 12:
            case 13: {
                return "Honeycomb";
            }
            case 14:
            case 15: {
                return "Ice Cream Sandwich";
            }
            case 16:
            case 17:
            case 18: {
                return "Jelly Bean";
            }
            case 19: {
                return "KitKat";
            }
            case 20: {
                return "KitKat Watch";
            }
            case 21:
            case 22: {
                return "Lollipop";
            }
            case 23: {
                return "Marshmallow";
            }
            case 24:
            case 25: {
                return "Nougat";
            }
            case 26:
            case 27: {
                return "Oreo";
            }
            case 28: {
                return "Pie";
            }
            default:
                return "";
        }
    }

    /**
     * Returns the live list rather than a copy, so callers see the rows the adapter shows, and an
     * empty list before onCreateView has run.
     */
    public List<Info> getGeneralInfoList() {
        return this.lstGeneralInfo;
    }
}
