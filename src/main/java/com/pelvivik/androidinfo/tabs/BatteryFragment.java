package com.pelvivik.androidinfo.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.pelvivik.androidinfo.R;
import com.pelvivik.androidinfo.pojo.Info;
import com.pelvivik.androidinfo.view.CustomInfoAdapter;
import com.pelvivik.androidinfo.view.NonScrollListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/*
 * BatteryFragment is used to display Device Battery related information 
 */
public class BatteryFragment extends Fragment {

	// List to store Battery information to display battery related information in ListView
	private List<Info>  lstBatteryInfo         = new ArrayList<>();
	
	// ListView adapter to display device Battery information in ListView
	private CustomInfoAdapter adapter          = null;
	
	// Context of calling activity
	private Context  mContext                  = null;
	
	// String variables to store battery information
	private String batteryLevel                = "";
	private String batteryStatus               = "";
	private String devicePowerSource           = "";
	private String batteryHealth               = "";
	private String batteryTechnology           = "";
	private String batteryTemperature          = "";
	private String batteryVoltage              = "";
	private String batteryCapacity             = "";
	
	// DecimalFormat instance to set format battery level to display
	private DecimalFormat decimalFormat        = new DecimalFormat("#");
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate R.layout.fragment_battery layout in this Fragment
	    View view = inflater.inflate(R.layout.fragment_battery, container, false);
	    
	    // Create custom list adapter, attributes of ListView are provided by nested list
		adapter = new CustomInfoAdapter(lstBatteryInfo, getActivity());
		// Get ListView object from R.layout.fragment_battery layout to display Battery information
	    NonScrollListView lvBatteryInfo = view.findViewById(R.id.lvBatteryInfo);
	    // ListView nested scrolling attribute must be true
	    ViewCompat.setNestedScrollingEnabled(lvBatteryInfo, true);
	    // set adapter of ListView to adapter
	    lvBatteryInfo.setAdapter(adapter);
	    // register battery related broadcast receiver
    	registerReceiver();
	    
	    return view;
	}
	
	// registerReceiver is used to register broadcast receiver
	private void registerReceiver() {
		// mContext is set in onAttach, which runs before onCreateView. If it is still null, no
		// receiver is registered and the list stays empty.
		if(mContext != null) {
			// ACTION_BATTERY_CHANGED broadcast is sent to any application component when a significant battery event occurs. 
			mContext.registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
	}
	
	// unregisterReceiver is used to unregister broadcast receiver
	private void unregisterReceiver() {
		if(mContext != null) {
			// This uses the same null check as registerReceiver, so unregistering only happens
			// when registering did. Unregistering a receiver that was never registered throws
			// IllegalArgumentException.
			mContext.unregisterReceiver(mBatteryInfoReceiver);
		}
	}
	
	// Initialize this Fragment by calling activity
	public void onAttach(Context activity) {
        super.onAttach(activity);
        mContext = activity;
    }
	
	// This Fragment is about to be destroyed
	public void onDestroyView() {
	    // Every new view registers the receiver again in onCreateView. Unregistering here keeps it
	    // to one registration per view.
	    super.onDestroyView();
	    // To unregister BroadcastReceiver
	    unregisterReceiver();
	}
	
	 // BroadcastReceiver object to get Device Battery related information
    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
       
    	// ACTION_BATTERY_CHANGED is a sticky broadcast, so this also runs right after registration
    	// with the last known values. Every call rebuilds all eight fields from the intent.
    	@Override
        public void onReceive(Context ctxt, Intent intent) {
            // get device Battery level
    		batteryLevel = getBatteryLevel(intent);
    		// get Battery charging status
    		batteryStatus = getBatteryStatus(intent);
    		// get device power source
    		devicePowerSource = getDevicePowerSource(intent);
    		// get Battery Health status
    		batteryHealth = getBatteryHealth(intent);
    		// get Battery technology
    		batteryTechnology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
    		// get device Battery temperature
    		batteryTemperature = getBatteryTemperature(intent);
    		// get device Battery voltage
    		batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) + " mV";
    		// get device Battery full capacity
    		batteryCapacity = (int) getBatteryCapacity() + " mAh";
    		
    		// add Battery information into list
    		setBatteryInfoInList();
    		
    		// The adapter is created before the receiver is registered, but the check still guards
    		// against a missing adapter.
    		if(adapter != null) {
    			// update changes in list which will update View(GUI)
    			adapter.notifyDataSetChanged();
    		}
        }
    };

	// getBatteryLevel is used to get device current Battery level
	private String getBatteryLevel(Intent intent) {
		// EXTRA_LEVEL means current battery level where EXTRA_SCALE means maximum battery level
		return decimalFormat.format(((float) intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) / (intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1))) * 100.0f) + " %";
	}
	
	// setBatteryInfoInList is used to add Device Battery information into list
	private void setBatteryInfoInList() {
		// initialize this List if Battery List is null
		if(lstBatteryInfo == null) {
			// This only runs if the list is null. A new list here would not be the one the adapter
			// was built with.
			lstBatteryInfo = new ArrayList<>();
	    }
	
		// The list is cleared and refilled in place, so each broadcast replaces the eight rows
		// instead of appending to them. The order of the adds sets the row order on screen.
		lstBatteryInfo.clear();
    	// add Battery information into list
		lstBatteryInfo.add(new Info("Level", batteryLevel));
		lstBatteryInfo.add(new Info("Status", batteryStatus));
		lstBatteryInfo.add(new Info("Power Source", devicePowerSource));
		lstBatteryInfo.add(new Info("Health", batteryHealth));
		lstBatteryInfo.add(new Info("Technology", batteryTechnology));
		lstBatteryInfo.add(new Info("Temperature", batteryTemperature));
		lstBatteryInfo.add(new Info("Voltage", batteryVoltage));
		lstBatteryInfo.add(new Info("Capacity", batteryCapacity));		
	}
	
	// getBatteryStatus is used to get Current Battery charging status
	private String getBatteryStatus(Intent intent) {
		// A missing extra reads as -1 and shows "Unknown". That is kept apart from the platform's
		// own BATTERY_STATUS_UNKNOWN, which shows "Status Unknown".
		switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
			case BatteryManager.BATTERY_STATUS_CHARGING:
		        return "Charging";
		    case BatteryManager.BATTERY_STATUS_DISCHARGING:
		    	return "Discharging";
		    case BatteryManager.BATTERY_STATUS_FULL:
		    	return "Full";
		    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
		        return "Not Charging";
		    case BatteryManager.BATTERY_STATUS_UNKNOWN:
		        return "Status Unknown";
		    default:
		    	return "Unknown";
		}
	}
	
	// getBatteryHealth is used to get Current Battery Health status
	private String getBatteryHealth(Intent intent) {
		// As with status, a missing extra gives "Unknown", while BATTERY_HEALTH_UNKNOWN gives
		// "Health Unknown".
		switch (intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1)) {
			case BatteryManager.BATTERY_HEALTH_COLD:
		        return "Cold";
		    case BatteryManager.BATTERY_HEALTH_DEAD:
		    	return "Dead";
		    case BatteryManager.BATTERY_HEALTH_GOOD:
		    	return "Good";
		    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
		        return "Overheat";
		    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
		        return "Over Voltage";
		    case BatteryManager.BATTERY_HEALTH_UNKNOWN:
		        return "Health Unknown";
		    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
		        return "Unspecified Failure";
		    default:
		    	return "Unknown";
		}
	}
	
	// getDevicePowerSource is used to get power source of the device
	private String getDevicePowerSource(Intent intent) {
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// A plug type is only reported while charging or full. In any other status, including a
		// plugged-in device that is not charging, the result is "Battery".
		boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING ||  status == BatteryManager.BATTERY_STATUS_FULL);
		// A missing EXTRA_PLUGGED reads as 0, which matches no case, so a charging device with no
		// plug type shows "Unknown".
		int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		
		if(isCharging) {
			switch (chargePlug) {
				case BatteryManager.BATTERY_PLUGGED_AC:
					return "AC Charger";
				case BatteryManager.BATTERY_PLUGGED_USB:
					return "USB Port";
				case BatteryManager.BATTERY_PLUGGED_WIRELESS:
					return "Wireless Charger";
				default:
					return "Unknown";
			}
		}
			
		return "Battery";
	}
	
	// getBatteryTemperature is used to get device battery temperature
	private String getBatteryTemperature(Intent intent) {
		// EXTRA_TEMPERATURE is in tenths of a degree Celsius, for example 312 becomes "31.2 ℃". A
		// missing extra shows "0.0 ℃".
		return intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)/10.0f + " \u2103";
	}
	
	// getBatteryCapacity is used to get total battery power capacity
	private double getBatteryCapacity() {
		// The hidden PowerProfile class is reached by reflection. Any failure, including a missing
		// class, blocked access or a null result, is caught and returns 0.0, which shows as "0
		// mAh".
		try {
			// The internal class com.android.internal.os.PowerProfile holds the device's hardware power values
			Object powerProfile = Class.forName("com.android.internal.os.PowerProfile")
					.getConstructor(Context.class).newInstance(getActivity());
	    	// size of the battery in mAh
			return (Double)Class
					.forName("com.android.internal.os.PowerProfile")
					.getMethod("getAveragePower", java.lang.String.class)
					.invoke(powerProfile, "battery.capacity");
		} catch (Exception e) {
			e.printStackTrace();
			return 0.0;
		}
	}
	
	// Refresh the battery information when this fragment becomes visible to the user
	public void setUserVisibleHint(boolean isVisibleToUser) {
		 super.setUserVisibleHint(isVisibleToUser);
		 // This rebuilds the rows from the fields set by the last broadcast. It does not read the
		 // battery state itself.
		 if (isVisibleToUser) {
		     this.setBatteryInfoInList();
			 
			 if(adapter != null) {
				 // update changes in list which will update View(GUI)
				 adapter.notifyDataSetChanged();
			 }
		 }
	}
}
