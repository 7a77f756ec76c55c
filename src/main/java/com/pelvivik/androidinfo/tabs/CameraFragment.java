package com.pelvivik.androidinfo.tabs;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.pelvivik.androidinfo.R;
import com.pelvivik.androidinfo.view.CustomSectionInfoAdapter;
import com.pelvivik.androidinfo.view.EntryItem;
import com.pelvivik.androidinfo.view.EntryItem2;
import com.pelvivik.androidinfo.view.Item;
import com.pelvivik.androidinfo.view.NonScrollListView;
import com.pelvivik.androidinfo.view.SectionItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/*
 * CameraFragment is used to display Device Camera related information 
 */
public class CameraFragment extends Fragment {

	// Context of calling activity
	private Context mContext                   = null;

	// List to store device Camera information to display Camera related information in ListView
	private List<Item> lstItems                = new ArrayList<>();
	
	// View object to display device Camera information into current Fragment layout
	private View viewCamera                     = null;
	/**
	 * This stays null until initializeViews runs, and onPostExecute sets its adapter, so the task
	 * must only start after it is assigned.
	 */
	private NonScrollListView lvCameraInfo     = null;
	
	// ProgressBar to be shown when fetching information is in progress
	private ProgressBar progressBar            = null;
	
	// final variable to mention camera permission request code
	private  final static int CAMERA_REQUEST_CODE = 100;
	
	/**
	 * viewCamera must be assigned before checkAndroidVersion, which looks up child views in it and
	 * reads mContext set in onAttach.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate R.layout.fragment_camera layout in this Fragment
	    viewCamera = inflater.inflate(R.layout.fragment_camera, container, false);
	    
	    // Check Running Android version is 23 or above.
	    // Need to ask permission to use Camera device hardware to display device Camera information
		checkAndroidVersion();
			
	    return viewCamera;
	}
	
	// Initialize this Fragment by calling activity
	public void onAttach(Context activity) {
        mContext = activity;
        super.onAttach(activity);
    }
	
	// check running android version is 23 or above.
	// Permission ask needs to be performed from Android version 'Marshmallow' or above
	private void checkAndroidVersion() {
		// Runtime permission checks apply only from API 23. Below that, the manifest grant is
		// enough and the info loads directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// check if Permission is granted or not
			if (ContextCompat.checkSelfPermission( mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
				// To hide current Fragment vertical ScrollView and ProgressBar
				viewCamera.findViewById(R.id.svCameraInfo).setVisibility(View.GONE);
				// While permission is missing, only the permission panel is shown. The list and
				// progress bar stay hidden until initializeViews runs.
				viewCamera.findViewById(R.id.pbCameraInfo).setVisibility(View.GONE);
				
				viewCamera.findViewById(R.id.rlPermissionAsk).setVisibility(View.VISIBLE);
				// The click leads to onRequestPermissionsResult, which loads the info only when
				// the permission is granted.
				viewCamera.findViewById(R.id.btnAllow).setOnClickListener(listener);
			} else {
				initializeViews();
			}
		} else{
			 // if device is running below 'Marshmallow' Android version, no need to ask permission to access Camera information
			 // initialize view to display Camera information 
			 initializeViews();
		}
	}
	
	// initialize view to display Camera information 
	private void initializeViews() {
		// To hide the permission request layout if permission is granted 
		viewCamera.findViewById(R.id.rlPermissionAsk).setVisibility(View.GONE);
		
		// Get ListView object from R.layout.fragment_camera layout to display device Camera information
	    lvCameraInfo = viewCamera.findViewById(R.id.lvCameraInfo);
	    // ListView nested scrolling attribute must be true
	    ViewCompat.setNestedScrollingEnabled(lvCameraInfo, true);
	    
	    // get ProgressBar of current Fragment layout
	    progressBar = viewCamera.findViewById(R.id.pbCameraInfo);
	    // Opening cameras happens off the main thread. progressBar must be assigned first because
	    // onPreExecute uses it.
	    new CameraListAsyncTask().execute();
	}
	
	// Listener class to perform request code when button is pressed
	View.OnClickListener listener = new View.OnClickListener() {
		// requestPermissions on the Fragment routes the result back to this Fragment's
		// onRequestPermissionsResult.
		@Override
		public void onClick(View view) {
			// Need to ask permission to access Camera related information
			requestPermissions(new String[]{Manifest.permission.CAMERA},CAMERA_REQUEST_CODE);
		}
	};
	
	// onRequestPermissionsResult callback method is triggered when user do action 'Allow'/'Deny' on permission pop-up
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// A cancelled request gives empty grantResults. In that case, or on denial, the permission
		// panel stays visible.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// If request is cancelled, the result arrays are empty.
		if (requestCode == CAMERA_REQUEST_CODE) {
			// initialize ListView to display Camera information if permission is granted
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// set Camera related information into List and initialize ListView to display
				initializeViews();
			}
		}
	}
	
	// setCameraInfoIntoList is used to add Camera related information into list
	private void setCameraInfoIntoList() {
		// Any failure, for example a camera in use or no front camera, is caught here. Items added
		// before the failure stay, so the list may hold only the Primary section.
		// openCamera is the camera last opened, which the catch block releases.
		Camera openCamera = null;
		try {
			// initialize this List if List is null
			if(lstItems == null) {
				lstItems = new ArrayList<Item>();
			}
		
			// The list is filled only while empty, so a later call keeps whatever an earlier one
			// gathered, even a partial result.
			if(lstItems.isEmpty()) {
				// Create an instance of primary Camera
				Camera primaryCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
				openCamera = primaryCamera;
				Camera.Parameters primaryCameraParameters = primaryCamera.getParameters();
				
				// Add Camera related information into List
				lstItems.add(new SectionItem("Primary"));
				lstItems.add(new EntryItem("Resolution", getCameraResolution(primaryCameraParameters)));
				lstItems.add(new EntryItem("Flash", getCameraFlash(primaryCameraParameters)));
				lstItems.add(new EntryItem("Settings", getCameraSettings(primaryCameraParameters)));
				lstItems.add(new EntryItem2("Supported Resolutions", getCameraSupportedImageResolutions(primaryCameraParameters), getCameraSupportedVideoResolutions(primaryCameraParameters)));
				
				// Release the Camera object to be available for other applications
				primaryCamera.release();
				
				// Create an instance of secondary Camera - front camera
				Camera secondaryCamera= Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
				openCamera = secondaryCamera;
				// The back camera is released before this open, so only one camera is held at a
				// time.
				Camera.Parameters secondaryCameraParameters = secondaryCamera.getParameters();
				
				// Add Camera related information into List
				lstItems.add(new SectionItem("Secondary"));
				lstItems.add(new EntryItem("Resolution", getCameraResolution(secondaryCameraParameters)));
				lstItems.add(new EntryItem("Flash", getCameraFlash(secondaryCameraParameters)));
				lstItems.add(new EntryItem("Settings", getCameraSettings(secondaryCameraParameters)));
				lstItems.add(new EntryItem2("Supported Resolutions", getCameraSupportedImageResolutions(secondaryCameraParameters), getCameraSupportedVideoResolutions(secondaryCameraParameters)));
				
				// Release the Camera object to be available for other applications
				secondaryCamera.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Releasing a camera that is already released does nothing.
			if(openCamera != null) {
				openCamera.release();
			}
		}
	}
	
	// getCameraResolution is used to get the highest Camera picture resolution
	private String getCameraResolution(Camera.Parameters cameraParameters) {
		if(cameraParameters == null) {
			return "";
		}
		
		// Set empty string to String variable to return at end if no resolution found
		String cameraResolution = "";
		// Starting at -1 makes the first size always win. An empty list returns "".
		long maxResolution = -1;
		
		// Get list of supported camera picture sizes
		List<Camera.Size> lstSupportedPictureSize = cameraParameters.getSupportedPictureSizes();
		for (int i = 0, len = lstSupportedPictureSize.size(); i < len; i++)
        {
			Camera.Size size = lstSupportedPictureSize.get(i);
			long currentResolution = size.width * size.height;
            if(currentResolution > maxResolution) {
            	maxResolution = currentResolution;
            	// For example, 4000x3000 is 12,000,000 pixels, shown as "12 MP (4000x3000)".
            	// 1280x720 is 921,600 pixels, shown as "0.9 MP".
            	cameraResolution = new DecimalFormat("#.#").format(maxResolution / 1000000f) + " MP (" + getResolution(size) + ")";
            }
        }
		
		return cameraResolution;
	}
	
	// getCameraFlash is used to get Camera flash status
	private String getCameraFlash(Camera.Parameters cameraParameters) {
		if(cameraParameters == null) {
			return "No";
		}
		
		// Without a current flash mode the answer is "No", whatever the supported list holds.
		if(cameraParameters.getFlashMode() == null) {
			return "No";
		}
		
		List<String> lstFlashModes = cameraParameters.getSupportedFlashModes();
		// A list holding only FLASH_MODE_OFF counts as having no flash.
		if( lstFlashModes == null || lstFlashModes.isEmpty() || (lstFlashModes.size() == 1 && lstFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))) {
			return "No";
		}
		
		return "Yes";
	}
	
	// getCameraSettings is used to get Camera settings
	private String getCameraSettings(Camera.Parameters cameraParameters) {
		if(cameraParameters == null) {
			return "";
		}
		
		StringBuilder builder = new StringBuilder();
		// The output is markup using <b> and <br> tags, with a heading line before each value.
		builder.append("<b>Quality</b><br>");
		builder.append(cameraParameters.getJpegQuality()).append("%");
		builder.append("<br><b>Thumbnail Size</b><br>");
        builder.append(getResolution(cameraParameters.getJpegThumbnailSize()));
        builder.append("<br><b>Thumbnail Quality</b><br>");
        builder.append(cameraParameters.getJpegThumbnailQuality()).append("%");
        
        builder.append("<br><b>Focus Modes</b><br>");
        builder.append(TextUtils.join(", ", cameraParameters.getSupportedFocusModes()));
        
        builder.append("<br><b>Focal Length</b><br>");
        builder.append(cameraParameters.getFocalLength()).append(" mm");
       
        builder.append("<br><b>Antibanding Modes</b><br>");
        builder.append(TextUtils.join(", ", cameraParameters.getSupportedAntibanding()));
        
        return builder.toString();
	}
	
	// getCameraSupportedImageResolutions is used to get list of camera supported resolution
	private String getCameraSupportedImageResolutions(Camera.Parameters cameraParameters) {
		
		if(cameraParameters == null) {
			return "";
		}
		
		StringBuilder builder = new StringBuilder();
		builder.append("<b>Image:</b><br>");
		// Get list of supported camera picture sizes
		List<Camera.Size> lstSupportedPictureSize = cameraParameters.getSupportedPictureSizes();
		if(lstSupportedPictureSize != null) {// Iterate all supported list and append into String builder
			for(Camera.Size size: lstSupportedPictureSize) {
				builder.append(getResolution(size)).append("<br>");
			}
		}
		
		// lastIndexOf strips the trailing "<br>". With a null or empty size list, the last "<br>"
		// is the one after the heading, so the result is just "<b>Image:</b>".
		String cameraSupportedImageResolutions = builder.toString();
		// Remove last HTML <br> tag from String 
		return builder.substring(0, cameraSupportedImageResolutions.lastIndexOf("<br>"));
	}
	
	// getCameraSupportedVideoResolutions is used to get list of camera supported video resolution
	private String getCameraSupportedVideoResolutions(Camera.Parameters cameraParameters) {
		
		if(cameraParameters == null) {
			return "";
		}
		
		StringBuilder builder = new StringBuilder();
		builder.append("<b>Video:</b><br>");
		// Get list of supported Camera video sizes
		List<Camera.Size> lstSupportedVideoSizes = cameraParameters.getSupportedVideoSizes();
		if(lstSupportedVideoSizes != null) {// Iterate all supported list and append into String builder
			for (Camera.Size size: lstSupportedVideoSizes) {
				builder.append(getResolution(size)).append("<br>");
			}
		}
		
		// As with images, an empty or null list leaves only "<b>Video:</b>".
		String cameraSupportedVideoResolutions = builder.toString();
		// Remove last HTML <br> tag from String 
		return cameraSupportedVideoResolutions.substring(0, cameraSupportedVideoResolutions.lastIndexOf("<br>"));
	}
	
	// getResolution is used to get image/video resolution
	private String getResolution(Camera.Size size) {
		// A missing size, such as an absent thumbnail size, is shown as "0x0".
		if(size == null) {
			return "0x0";
		}
		
		return size.width + "x" + size.height;
	}
	
	class CameraListAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// To show ProgressBar and set progress value to 100 which will show animation 
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(100);
		}
		@Override
		protected Void doInBackground(Void... params) {
			// set Camera related information into List
			setCameraInfoIntoList();
			return null;
		}

		/**
		 * This runs on the main thread after doInBackground, so the adapter is built from the
		 * finished list.
		 */
		@Override
		protected void onPostExecute(Void result) {
			// To hide ProgressBar and set progress value to 0
			progressBar.setProgress(0);
			progressBar.setVisibility(View.GONE);
			// To display current Fragment vertical ScrollView
			viewCamera.findViewById(R.id.svCameraInfo).setVisibility(View.VISIBLE);
			// create custom list adapter, attributes of ListView are provided by nested list
			CustomSectionInfoAdapter adapter = new CustomSectionInfoAdapter(mContext, lstItems);
			// set adapter of ListView to adapter
			lvCameraInfo.setAdapter(adapter);
		}
	}
}
