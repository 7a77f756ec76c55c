/*
 * Collects processor and kernel details into label/value rows for one list view.
 * setSystemInfoInList reads /proc/cpuinfo once through getCPUInfo and parseCPUInfo into a
 * key/value map, from which three lookups pick the architecture, chipset and feature rows. Other
 * rows come from Build fields, the runtime, system properties, a sysfs file for the governor, and
 * cat commands run as child processes for the clock range. The list is filled only while empty, so
 * a recreated view reuses it.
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

import com.pelvivik.androidinfo.CommonUtilities;
import com.pelvivik.androidinfo.R;
import com.pelvivik.androidinfo.pojo.Info;
import com.pelvivik.androidinfo.view.CustomInfoAdapter;
import com.pelvivik.androidinfo.view.NonScrollListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemFragment extends Fragment {

    private List<Info> lstSystemInfo = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_system, container, false);

        NonScrollListView lvSystemInfo = rootView.findViewById(R.id.lvSystemInfo);
        ViewCompat.setNestedScrollingEnabled(lvSystemInfo, true);

        // The list must be filled before the adapter receives it.
        setSystemInfoInList();
        lvSystemInfo.setAdapter(new CustomInfoAdapter(lstSystemInfo, getActivity()));

        return rootView;
    }

    private void setSystemInfoInList() {
        if (null == lstSystemInfo) {
            lstSystemInfo = new ArrayList<>();
        }
        // Only an empty list is filled, so a second onCreateView does not duplicate rows or reread
        // the files.
        if (lstSystemInfo.isEmpty()) {

            // Read once and shared by the three lookups below, so /proc/cpuinfo is opened a single
            // time per fill.
            Map<String, String> cpuinfo = getCPUInfo();

            lstSystemInfo.add(new Info("CPU Architecture", getCPUArchitecture(cpuinfo)));
            lstSystemInfo.add(new Info("Board", Build.BOARD));
            lstSystemInfo.add(new Info("Chipset", getCPUChipset(cpuinfo)));
            // Counts the processors available to this VM, which can be fewer than the chip has.
            lstSystemInfo.add(new Info("Cores", String.valueOf(Runtime.getRuntime().availableProcessors())));
            lstSystemInfo.add(new Info("Clock Speed", getClockSpeed()));
            lstSystemInfo.add(new Info("Instruction Sets", getInstructionSets()));
            lstSystemInfo.add(new Info("CPU Features", getCPUFeatures(cpuinfo)));
            lstSystemInfo.add(new Info("CPU Governor", getGovernor()));
            lstSystemInfo.add(new Info("Kernel Version", System.getProperty("os.version")));
            lstSystemInfo.add(new Info("Kernel Architecture", System.getProperty("os.arch")));
        }
    }

    /**
     * On API 21 and later joins the supported ABIs with ", ", e.g. arm64-v8a and armeabi-v7a give
     * "arm64-v8a, armeabi-v7a"; older releases report only the single CPU_ABI value.
     */
    private String getInstructionSets() {
        StringBuilder instructionSets = new StringBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (String str : Build.SUPPORTED_ABIS) {
                if (!TextUtils.isEmpty(instructionSets)) {
                    instructionSets.append(", ");
                }
                instructionSets.append(str);
            }
        } else {
            instructionSets.append(Build.CPU_ABI);
        }
        return instructionSets.toString();
    }

    /**
     * Like the chipset and feature lookups, returns an empty string for a null or empty map or a
     * missing key; keys match case-sensitively, so a lowercase "processor" line does not satisfy
     * this lookup.
     */
    private String getCPUArchitecture(Map<String, String> cpuinfo) {
        String cpuArch = "";
        if (null != cpuinfo && !cpuinfo.isEmpty() && cpuinfo.containsKey("Processor")) {
            cpuArch = cpuinfo.get("Processor");
        }
        return cpuArch;
    }

    private String getCPUChipset(Map<String, String> cpuinfo) {
        String cpuChipset = "";
        if (null != cpuinfo && !cpuinfo.isEmpty() && cpuinfo.containsKey("Hardware")) {
            cpuChipset = cpuinfo.get("Hardware");
        }
        return cpuChipset;
    }

    private String getCPUFeatures(Map<String, String> cpuinfo) {
        String cpuFeatures = "";
        if (null != cpuinfo && !cpuinfo.isEmpty() && cpuinfo.containsKey("Features")) {
            cpuFeatures = cpuinfo.get("Features");
        }
        return cpuFeatures;
    }

    private Map<String, String> getCPUInfo() {
        StringBuilder cpuInfo = new StringBuilder();

        File dataFile = new File("/proc/cpuinfo");
        // A missing file gives an empty map, which makes each lookup return an empty string.
        if (!dataFile.exists()) {
            return new HashMap<>();
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(dataFile));
            String line;
            while ((line = reader.readLine()) != null) {
                // A newline goes in only before a non-empty line that follows earlier text, so
                // blank lines such as those between processor blocks add nothing and the text
                // never starts with a separator.
                if (!TextUtils.isEmpty(line) && !TextUtils.isEmpty(cpuInfo)) {
                    cpuInfo.append("\n");
                }
                cpuInfo.append(line);
            }
        } catch (IOException e) {
            // A read error keeps the lines gathered so far, and those are still parsed.
            e.printStackTrace();
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return parseCPUInfo(cpuInfo.toString());
    }

    /**
     * Keeps only lines that split on ":" into exactly two parts and trims both, e.g. "Features\t:
     * half thumb" gives key "Features" and value "half thumb". A line with an empty value such as
     * "Features\t:" splits into one part and is dropped, as is any value holding another colon. A
     * key seen more than once keeps its last value.
     */
    private Map<String, String> parseCPUInfo(String str) {
        if (TextUtils.isEmpty(str)) {
            return new HashMap<>();
        }
        Map<String, String> map = new HashMap<>();
        String[] values = str.split("\n");
        for (String data : values) {
            if (TextUtils.isEmpty(data)) {
                continue;
            }
            if (data.contains(":")) {
                String[] array = data.split(":");
                if (2 == array.length) {
                    map.put(array[0].trim(), array[1].trim());
                }
            }
        }
        return map;
    }

    private String getGovernor() {
        StringBuilder governor = new StringBuilder();

        // Reads only the first CPU's governor; a missing file gives an empty string.
        File dataFile = new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor");
        if (!dataFile.exists()) {
            return governor.toString();
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(dataFile));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with newlines, so a one-line file yields just that line with no
                // separator.
                if (!TextUtils.isEmpty(governor.toString())) {
                    governor.append("\n");
                }
                governor.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return governor.toString();
    }

    /**
     * The sysfs frequencies are in kHz, so dividing by 1000 gives MHz, e.g. min "300000" and max
     * "2000000" give "300 MHz - 2000 MHz".
     */
    private String getClockSpeed() {
        StringBuilder clockSpeed = new StringBuilder();

        String min = getResponse("cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
        clockSpeed.append(CommonUtilities.parseInt(min) / 1000);
        clockSpeed.append(" MHz - ");

        String max = getResponse("cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        clockSpeed.append(CommonUtilities.parseInt(max) / 1000);
        clockSpeed.append(" MHz");

        return clockSpeed.toString();
    }

    /**
     * Runs the command as a separate process and joins its standard output lines with no
     * separator. Standard error is not read, and an IOException returns whatever was collected
     * before it. The process is destroyed at the end, which also closes its streams.
     */
    private String getResponse(String command) {
        StringBuilder result = new StringBuilder();
        Process process = null;
        try {
            // exec(String) splits the command on whitespace and starts cat directly with the path
            // as its argument, without a shell.
            process = Runtime.getRuntime().exec(command);
            InputStream inputStream = process.getInputStream();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }
            bufferedReader.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result.toString();
    }
}
