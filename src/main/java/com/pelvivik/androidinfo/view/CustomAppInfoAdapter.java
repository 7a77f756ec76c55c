/*
 * Binds a list of AppData entries to list rows that show each app's icon, name and package name.
 * The constructor hands the same list to ArrayAdapter, while getItem and getCount read the stored
 * list directly. getView inflates the row layout only when no recycled view is offered, caches its
 * child views in a ViewHolder attached as the view's tag, and refills them on every call.
 */
package com.pelvivik.androidinfo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivik.androidinfo.R;
import com.pelvivik.androidinfo.pojo.AppData;
import com.pelvivik.androidinfo.pojo.AppSize;

import java.util.List;
import java.util.Map;

public class CustomAppInfoAdapter extends ArrayAdapter {
    /**
     * Backing list read by getItem and getCount; the superclass is given this same reference.
     */
    private List<AppData> lstAppInfo;
    private Map<String, AppSize> mapAppSize;

    private Context mContext;

    /**
     * Caches the row's child lookups so a recycled row skips findViewById.
     */
    private static class ViewHolder {
        TextView tvAppName;
        TextView tvPackageName;
        TextView tvAppSize;
        ImageView ivAppIcon;
    }

    public CustomAppInfoAdapter(List<AppData> data, Map<String, AppSize> mapAppSize, Context context) {
        super(context, R.layout.app_data_row_item, data);
        this.lstAppInfo = data;
        this.mapAppSize = mapAppSize;
        this.mContext = context;

    }

    @Override
    public AppData getItem(int position) {
        return lstAppInfo.get(position);
    }

    @Override
    public int getCount() {
        return lstAppInfo.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        AppData appData = getItem(position);

        // A null convertView means the list has no row to recycle, so a new row is inflated and
        // its holder built; otherwise the holder saved in the tag is reused.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // attachToRoot is false because the ListView adds the row itself; parent is passed
            // only so the row root's layout params apply.
            convertView = inflater.inflate(R.layout.app_data_row_item, parent, false);

            viewHolder.ivAppIcon = convertView.findViewById(R.id.ivAppIcon);
            viewHolder.tvAppName = convertView.findViewById(R.id.tvAppName);

            viewHolder.tvPackageName = convertView.findViewById(R.id.tvPackageName);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (appData != null) {
            viewHolder.ivAppIcon.setImageDrawable(appData.getIcon());
            viewHolder.tvAppName.setText(appData.getName());

            viewHolder.tvPackageName.setText(appData.getPackageName());
        }

        return convertView;
    }
}
