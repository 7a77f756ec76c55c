package com.pelvivik.androidinfo.tabs;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

/*
 * FeaturesFragment is used to display Device Features such as GPS, NFC support information 
 */
public class FeaturesFragment extends Fragment {
	// Context of calling activity
	private Context mContext                   = null;
	
	// List to store device feature information to display in ListView
	private List<Info>  lstFeatures        = new ArrayList<>();
	
	// Inflate R.layout.fragment_features layout in this Fragment
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.fragment_features, container, false);
	    // Get ListView object from R.layout.fragment_features layout to display device feature information
	    NonScrollListView lvFeatures = view.findViewById(R.id.lvFeatures);
	    // ListView nested scrolling attribute must be true
	    ViewCompat.setNestedScrollingEnabled(lvFeatures, true);
	    // add device feature information into list
	    setDeviceFeatureInfoInList();
	    // create custom list adapter, attributes of ListView are provided by nested list
		CustomInfoAdapter adapter = new CustomInfoAdapter(lstFeatures, getActivity());
		// set adapter of ListView to adapter
	    lvFeatures.setAdapter(adapter);
	    
	    return view;
	}
	
	// Initialize this Fragment by calling activity
	public void onAttach(Context activity) {
	    // getFeatureStatus reads mContext while the list is filled in onCreateView, so it must be
	    // set here, since onAttach runs first.
	    mContext = activity;
	    super.onAttach(activity);
	}
	
	// setDeviceFeatureInfoInList is used to add device feature information into list
	private void setDeviceFeatureInfoInList() {
		// initialize this List to empty list if feature list is null
		if(lstFeatures == null) {
			lstFeatures = new ArrayList<Info>();
		}
		
		// The list is filled once per fragment instance. A recreated view shows the results
		// gathered first.
		if(lstFeatures.isEmpty()) {
			// Add feature information to list
			lstFeatures.add(new Info("Bluetooth", getFeatureStatus("android.hardware.bluetooth")));
			lstFeatures.add(new Info("Bluetooth LE", getFeatureStatus("android.hardware.bluetooth_le")));
			lstFeatures.add(new Info("GPS", getFeatureStatus("android.hardware.location.gps")));
			lstFeatures.add(new Info("NFC", getFeatureStatus("android.hardware.nfc")));
			lstFeatures.add(new Info("USB Accessory", getFeatureStatus("android.hardware.usb.accessory")));
			lstFeatures.add(new Info("WiFi", getFeatureStatus("android.hardware.wifi")));
			lstFeatures.add(new Info("WiFi Direct", getFeatureStatus("android.hardware.wifi.direct")));
		}
	}

	// getFeatureStatus is used to check feature status
	// PackageManager's 'hasSystemFeature(String featureName)' checks for the availability of a hardware or software feature on the device.
	private String getFeatureStatus(String featureName) {
		return mContext.getPackageManager().hasSystemFeature(featureName) ? "Yes" :  "No";
	}
}
