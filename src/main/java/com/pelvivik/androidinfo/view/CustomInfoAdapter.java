/*
 * Shows Info entries as title/value rows and pops a short toast reading "title: value" when a row
 * is tapped. getView reuses recycled rows through a ViewHolder stored in the view's tag. The one
 * shared click listener reads that same tag to get the text currently bound to the tapped row.
 */
package com.pelvivik.androidinfo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivik.androidinfo.R;
import com.pelvivik.androidinfo.pojo.Info;

import java.util.List;

public class CustomInfoAdapter extends ArrayAdapter {
    private List<Info> lstDeviceInfo;

    private Context mContext;

    private static class ViewHolder {
        TextView tvTitle;
        TextView tvValue;
    }

    public CustomInfoAdapter(List<Info> data, Context context) {
        // getCount is not overridden, so the row count comes from ArrayAdapter over this same
        // list.
        super(context, R.layout.row_item, data);
        this.lstDeviceInfo = data;
        this.mContext = context;
    }

    @Override
    public Info getItem(int position) {
        return lstDeviceInfo.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        Info deviceInfo = getItem(position);

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.row_item, parent, false);

            viewHolder.tvTitle = convertView.findViewById(R.id.tvTitle);
            viewHolder.tvValue = convertView.findViewById(R.id.tvValue);

            convertView.setTag(viewHolder);

            // The listener is attached only when a row is first inflated; recycled rows keep it,
            // and because it reads the holder's views at tap time it shows whatever text was last
            // bound there.
            convertView.setOnClickListener(onClickListener);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (deviceInfo != null) {

            viewHolder.tvTitle.setText(deviceInfo.getTitle());
            viewHolder.tvValue.setText(deviceInfo.getValue());
        }

        return convertView;
    }

    /**
     * Shared by all rows; it expects each clicked view to carry the ViewHolder tag that getView
     * sets before attaching it.
     */
    private View.OnClickListener onClickListener=new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            ViewHolder viewHolder=(ViewHolder)view.getTag();
            Toast.makeText(mContext, viewHolder.tvTitle.getText() + ": " + viewHolder.tvValue.getText(), Toast.LENGTH_SHORT).show();
        }
    };
}
