package com.pelvivik.androidinfo.tabs;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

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
 * DisplayFragment is used to display Device Display related information 
 */
public class DisplayFragment extends Fragment {
	
	// DisplayMetrics contains information about physical display like pixel density, physical size etc.
	// Report value of the different display metrics as seen at the time of the getMetrics object
	private DisplayMetrics metrics             = null;
	
	// Default Display of the device, used to get information such as refresh rate
	private Display display                    = null;
	
	// List to store Display information to display related information in ListView
	private List<Info>  lstDisplayInfo         = new ArrayList<>();
	
	// DecimalFormat instance to set format of refresh rate to display
	private DecimalFormat decimalFormat        = new DecimalFormat("#");
	
	// Inflate R.layout.fragment_display layout in this Fragment
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.fragment_display, container, false);
	    // Get ListView object from R.layout.fragment_display layout to display device Display information
	    NonScrollListView lvDisplayInfo = view.findViewById(R.id.lvDisplayInfo);
	    // ListView nested scrolling attribute must be true
	    ViewCompat.setNestedScrollingEnabled(lvDisplayInfo, true);
	    // Initialize DisplayMetrics and Display
	    initializeDisplayMetrics();
	    // add device Display information into list
	    setDeviceDisplayInfoInList();
	    //create custom list adapter, attributes of list are provided by nested list
		CustomInfoAdapter adapter = new CustomInfoAdapter(lstDisplayInfo, getActivity());
		// set adapter of list to adapter
	    lvDisplayInfo.setAdapter(adapter);
	    
	    return view;
	}
	
	// setDeviceDisplayInfoInList is used to add Device Display information into list
	private void setDeviceDisplayInfoInList() {
		// initialize this List if Display List is null
		if(lstDisplayInfo == null) {
			lstDisplayInfo = new ArrayList<>();
		}
		
		// The list lives in the fragment instance and is filled once. A recreated view reuses the
		// values gathered first.
		if(lstDisplayInfo.isEmpty()) {
			// Add Device Display information into List
			lstDisplayInfo.add(new Info("Resolution", getScreenResolution()));
			lstDisplayInfo.add(new Info("Software Density", getScreenDensity()));
			lstDisplayInfo.add(new Info("Pixel Density", getPixelDensity()));
			lstDisplayInfo.add(new Info("Font Scale", getFontScale()));
			lstDisplayInfo.add(new Info("Physical Size", getScreenPhysicalSize()));
			lstDisplayInfo.add(new Info("Logical Size", getScreenLogicalSize()));
			lstDisplayInfo.add(new Info("Refresh Rate", getRefreshRate()));
		}
	}
	
	
	// initializeDisplayMetrics is used to initialize Display and DisplayMetrics to get device display information
	private void initializeDisplayMetrics() {
		// With no context, metrics and display stay null and the dependent rows are empty.
		if(getContext() == null)  {
			return;
		}
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		if(wm == null) {
			return;
		}
		
		display = wm.getDefaultDisplay();
		metrics = new DisplayMetrics();
		display.getMetrics(metrics);
	}

	// getScreenResolution is used to get device screen resolution in pixel 
	private String getScreenResolution()  {
		if(metrics == null) {
			return "";
		}

		// DisplayMetrics widthPixels shows absolute width of the available display size in pixels
		// DisplayMetrics heightPixels shows absolute height of the available display size in pixels
		return metrics.widthPixels + " x " + metrics.heightPixels + " pixel";
	}
	
	// getScreenDensity is used to get device software screen density in device bucket
	private String getScreenDensity()  {
		if(metrics == null) {
			return "";
		}
		
		// DisplayMetrics density shows logical density display. This is a scaling factor for the Density Independent Pixel unit
		// DisplayMetrics densityDpi shows screen density expressed as dots-per-inch
		double density = metrics.density;
		// These are separate ifs, not else-ifs, so the highest threshold met wins. For example,
		// density 2.625 gives XHDPI and 0.75 stays LDPI, so 420 dpi shows "420 dpi (XHDPI)".
		String buckets = "LDPI";
		if (density >= 1.0) {
	        buckets = "MDPI";
	    } if (density >= 1.5) {
	        buckets = "HDPI";
	    } if (density >= 2.0) {
	        buckets = "XHDPI";
	    } if (density >= 3.0) {
	        buckets = "XXHDPI";
	    } if (density >= 4.0) {
	        buckets = "XXXHDPI";
	    }
		return metrics.densityDpi + " dpi (" + buckets + ")";
	}
	
	// getScreenLogicalSize is used to get device logical screen layout 
	private String getScreenLogicalSize() {
		// get Configuration from resource
		Configuration configuration = getResources().getConfiguration();
		// The mask keeps only the size bits of screenLayout.
		int screenSize = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (screenSize) {
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				return "Large";
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			  	return "Normal";
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				return "Small";
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				return "XLarge";
			default:
				// Undefined size values give an empty string.
				return "";
		}
	}
	
	 
	// getScreenPhysicalSize is used to get device physical screen size in inch
	// The diagonal is computed from the pixel size and dpi of both screen axes
	private String getScreenPhysicalSize() {
		if(metrics == null) {
			return "";
		}
		
		// find out screen size in inch
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		// Inches per axis are pixels divided by dpi. Multiplying by 10, rounding and dividing by
		// 10 keeps one decimal, for example 6.34 gives 63, then 6.3.
		double diagonalIntegerValue = Math.round(Math.sqrt(Math.pow(screenWidth / metrics.xdpi, 2) + Math.pow(screenHeight / metrics.ydpi, 2)) * 10.0);
		double diagonalDoubleValue = (diagonalIntegerValue / 10.0);
		return ""+ diagonalDoubleValue +" inch";
	}
		
	// getPixelDensity is used to get device screen pixel density in ppi
	private String getPixelDensity() {
		if(metrics == null) {
			return "";
		}

		// find out pixel density in pixel per inch (ppi) from pixel diagonal and diagonal size in inch
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		double diagonalIntegerValue = Math.round(Math.sqrt(Math.pow(screenWidth / metrics.xdpi, 2) + Math.pow(screenHeight / metrics.ydpi, 2)) * 10.0);
		double diagonalDoubleValue = (diagonalIntegerValue / 10.0);
		// This is the pixel diagonal. For example, 1080x1920 gives about 2202.9, and with a 5.0
		// inch diagonal that is 441 ppi.
		double diagonalPixels = (screenWidth*screenWidth+screenHeight*screenHeight);
		diagonalPixels = (float) Math.sqrt(diagonalPixels);
		// This divides by the rounded diagonal, the same value shown in the Physical Size row.
		int ppiValue = Math.round((float) (diagonalPixels / diagonalDoubleValue));
		
		return ppiValue + " ppi";
	}
	
	// getRefreshRate is used to get device screen refresh rate
	private String getRefreshRate() {
		if(display == null) {
			return "";
		}

		// The "#" format rounds to whole hertz, for example 59.94 shows as "60 Hz".
		return decimalFormat.format(display.getRefreshRate()) + " Hz";
	}
		
	// getFontScale is used to get font scale factor
	private String getFontScale() {
		return String.valueOf(getResources().getConfiguration().fontScale);
	}
	
	// getDisplayInfoList is used to get list of Device Display information
	public List<Info> getDisplayInfoList() {
		   // This returns the same list object the adapter displays.
		   return lstDisplayInfo;
		}
}
