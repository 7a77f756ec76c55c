/*
 * Renders a mixed list of Item rows laid out by getRowType: 0 is a header with only a title, 1 a
 * title with one value, and 2 a title with two values. Values are parsed as HTML before display.
 * For these types, each getView call inflates a fresh layout instead of reusing convertView, so a
 * row of one layout is not rebound as another. Only type 1 rows respond to clicks; the listener
 * takes the EntryItem stored as the row's tag and toasts its title and value.
 */
package com.pelvivik.androidinfo.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvivik.androidinfo.R;

import java.util.List;

public class CustomSectionInfoAdapter extends BaseAdapter {
    private List<Item> lstItems;

    private Context mContext;

    private LayoutInflater mInflater;

    public CustomSectionInfoAdapter(Context context, List<Item> items) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        lstItems = items;
    }

    @Override
    public int getCount() {
        return lstItems.size();
    }

    @Override
    public Object getItem(int position) {
        return lstItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id matches a given item only while the list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Item i = lstItems.get(position);
        // Type 1 rows are cast to EntryItem and type 2 rows to EntryItem2, so an item whose row
        // type does not match its class fails with ClassCastException.
        if (i.getRowType() == 0) {
            // header row: title only
            convertView = mInflater.inflate(R.layout.header_item, parent, false);
            TextView tvTitle = convertView.findViewById(R.id.tvTitle);
            tvTitle.setText(i.getTitle());
        } else if (1 == i.getRowType()) {
            // display the value which has one sub-value
            convertView = mInflater.inflate(R.layout.row_item, parent, false);

            TextView tvTitle = convertView.findViewById(R.id.tvTitle);
            TextView tvValue = convertView.findViewById(R.id.tvValue);

            tvTitle.setText(i.getTitle());
            // Html.fromHtml turns markup in the value into styled text, e.g. "<b>4</b> GB" shows
            // the 4 in bold.
            tvValue.setText(Html.fromHtml(((EntryItem) i).getValue()));

            // The tag lets the shared click listener recover this row's item.
            convertView.setTag(i);
            convertView.setOnClickListener(onClickListener);
        } else if (2 == i.getRowType()) {
            // display the value which has two sub-values
            convertView = mInflater.inflate(R.layout.row_item_2, parent, false);

            TextView tvTitle = convertView.findViewById(R.id.tvTitle);
            TextView tvValue1 = convertView.findViewById(R.id.tvValue);
            TextView tvValue2 = convertView.findViewById(R.id.tvValue2);

            tvTitle.setText(i.getTitle());
            EntryItem2 info = (EntryItem2) i;
            tvValue1.setText(Html.fromHtml(info.getValue()));
            // No tag or click listener is set here, so two-value rows do nothing when tapped.
            tvValue2.setText(Html.fromHtml(info.getValue2()));
        }
        return convertView;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Only type 1 rows get this listener, so the tag is the EntryItem that getView stored.
            EntryItem entry = (EntryItem) view.getTag();
            Toast.makeText(mContext, entry.getTitle() + ": " + Html.fromHtml(entry.getValue()), Toast.LENGTH_SHORT).show();
        }
    };
}
