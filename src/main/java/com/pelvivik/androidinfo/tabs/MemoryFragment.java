/*
 * Builds a sectioned list of memory and storage figures: RAM, internal storage, external storage
 * when mounted, the Java heap limit and USB host support. onAttach stores the context that
 * getRamInfo, the heap formatting and the feature check use, so the list can only be built after
 * attachment. setMemoryInfoIntoList clears and rebuilds the rows on each view creation, calling
 * the storage readers that write into the shared byte fields. onCreateView then hands the list to
 * a CustomSectionInfoAdapter.
 */
package com.pelvivik.androidinfo.tabs;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.pelvivik.androidinfo.CommonUtilities;
import com.pelvivik.androidinfo.R;
import com.pelvivik.androidinfo.pojo.Memory;
import com.pelvivik.androidinfo.view.CustomSectionInfoAdapter;
import com.pelvivik.androidinfo.view.EntryItem;
import com.pelvivik.androidinfo.view.Item;
import com.pelvivik.androidinfo.view.NonScrollListView;
import com.pelvivik.androidinfo.view.SectionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MemoryFragment extends Fragment {
    private Context mContext = null;
    /**
     * Holds SectionItem headers each followed by their EntryItem rows, in display order.
     */
    private List<Item> lstItems = new ArrayList<>();
    /**
     * Results of the latest storage read, in bytes; a failed read sets both to 0.
     */
    private long totalBytes, availableBytes;
    /**
     * Absolute external storage path from the last successful external read, or empty after a
     * failed one.
     */
    private String storagePath = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_memory, container, false);

        NonScrollListView lvMemoryInfo = rootView.findViewById(R.id.lvMemoryInfo);

        ViewCompat.setNestedScrollingEnabled(lvMemoryInfo, true);

        setMemoryInfoIntoList();
        lvMemoryInfo.setAdapter(new CustomSectionInfoAdapter(mContext, lstItems));

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        // Saved here because the fragment lifecycle attaches before it creates the view, so
        // onCreateView can rely on it.
        mContext = context;
        super.onAttach(context);
    }

    private void setMemoryInfoIntoList() {
        if (null == lstItems) {
            lstItems = new ArrayList<>();
        }
        // Unlike the other tabs, the list is always rebuilt, so RAM and storage figures are read
        // afresh each time the view is created.
        lstItems.clear();

        Memory ramInfo = getRamInfo();
        lstItems.add(new SectionItem("RAM"));
        lstItems.add(new EntryItem("Total", ramInfo.getTotal()));
        lstItems.add(new EntryItem("Free", ramInfo.getFree()));
        lstItems.add(new EntryItem("Used", ramInfo.getUsed()));

        // Internal and External share totalBytes and availableBytes, so each section's rows must
        // be added before the next storage read overwrites them.
        totalBytes = 0;
        availableBytes = 0;
        setInternalStorageDetails();
        lstItems.add(new SectionItem("Internal"));
        lstItems.add(new EntryItem("Total", CommonUtilities.getValue(totalBytes)));
        lstItems.add(new EntryItem("Free", CommonUtilities.getValue(availableBytes)));

        // The External section appears only when the storage is mounted read-write or read-only;
        // otherwise the list goes straight to Java Heap.
        if (isExternalStorageAvailable()) {
            totalBytes = 0;
            availableBytes = 0;
            setExternalStorageDetails();
            lstItems.add(new SectionItem("External"));
            lstItems.add(new EntryItem("Path", storagePath));
            lstItems.add(new EntryItem("Total", CommonUtilities.getValue(totalBytes)));
            lstItems.add(new EntryItem("Free", CommonUtilities.getValue(availableBytes)));
        }
        lstItems.add(new SectionItem("Java Heap"));
        // maxMemory is the most heap this VM will try to use, not the amount in use now.
        lstItems.add(new EntryItem("Total", Formatter.formatShortFileSize(mContext, Runtime.getRuntime().maxMemory())));

        String strHasOTG = "No";
        // USB host mode is what lets the device drive OTG peripherals, so that system feature
        // stands for OTG support.
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST)) {
            strHasOTG = "Yes";
        }
        lstItems.add(new SectionItem("USB OTG"));
        lstItems.add(new EntryItem("Supported", strHasOTG));
    }

    /**
     * Measures the file system that holds the data directory.
     */
    private void setInternalStorageDetails() {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());

            // Sizes are stored in bytes, not in file system blocks
            long blockSize = stat.getBlockSizeLong();
            // For example, 4096-byte blocks with 250,000 available and 1,000,000 in total give
            // 1,024,000,000 bytes free and 4,096,000,000 bytes total.
            availableBytes = (stat.getAvailableBlocksLong() * blockSize);
            totalBytes = (stat.getBlockCountLong() * blockSize);
        } catch (Exception e) {
            // Any failure leaves both figures at 0, so the Internal rows still appear.
            totalBytes = 0;
            availableBytes = 0;
            e.printStackTrace();
        }

    }

    private void setExternalStorageDetails() {
        try {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getAbsolutePath());
            long blockSize = stat.getBlockSizeLong();
            storagePath = path.getAbsolutePath();
            availableBytes = (stat.getAvailableBlocksLong() * blockSize);
            totalBytes = (stat.getBlockCountLong() * blockSize);
        } catch (Exception e) { // NPE's too
            // Clearing the path too keeps the Path row from naming a location whose sizes were not
            // read.
            storagePath = "";
            totalBytes = 0;
            availableBytes = 0;
            e.printStackTrace();
        }
    }

    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * When no ActivityManager is available or the query throws, the Memory is returned with
     * whatever values it was constructed with; otherwise total, free and used are formatted byte
     * counts.
     */
    private Memory getRamInfo() {
        Memory memory = new Memory();

        try {
            ActivityManager actManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            if (null == actManager) {
                return memory;
            }
            actManager.getMemoryInfo(memInfo);
            memory.setTotal(CommonUtilities.getValue(memInfo.totalMem));
            memory.setFree(CommonUtilities.getValue(memInfo.availMem));
            // Used is total minus available, e.g. 4,000,000,000 total and 1,500,000,000 available
            // give 2,500,000,000 bytes before formatting.
            memory.setUsed(CommonUtilities.getValue(memInfo.totalMem - memInfo.availMem));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return memory;
    }
}
