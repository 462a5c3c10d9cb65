/*
 * Turns a list of StateHolder items into list rows, each showing recommend.name and
 * recommend.city. getView inflates recommend_item only when no recycled row is given. It keeps the
 * row's two TextViews in a RecommendViewHolder stored as the view tag, so later calls only reset
 * the text.
 */
package com.prisazo.nj58tax;

import android.content.ContentResolver;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prisazo.nj58tax.remote.StateHolder;

import java.util.ArrayList;

/**
 * List adapter over StateHolder items. Each row shows recommend.name and recommend.city.
 */
public class RecommendAdapter extends BaseAdapter {

    ContentResolver contentResolver = null;
    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list, kept without copying; getCount reads its size, and each element must be a
     * StateHolder or getView throws ClassCastException.
     */
    private ArrayList items;

    public RecommendAdapter(Context context, ArrayList items){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        contentResolver = this.context.getContentResolver();
    }

    public View createItemView(){
        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // resolved against the ListView.
        return inflater.inflate(R.layout.recommend_item, null);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so a click handler must read the backing list by index
        // itself.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        com.prisazo.nj58tax.RecommendViewHolder holder = null;

        // A null convertView means there is no recycled row: inflate one and tag it with a new
        // holder. Otherwise reuse the holder from the tag and skip findViewById.
        if (convertView == null) {
            convertView = createItemView();
            holder = new com.prisazo.nj58tax.RecommendViewHolder(this);
            holder.nameText = (TextView) convertView.findViewById(R.id.rec_item_name_text);
            holder.cityText = (TextView) convertView.findViewById(R.id.rec_item_city_text);
            convertView.setTag(holder);
        } else {
            holder = (com.prisazo.nj58tax.RecommendViewHolder) convertView.getTag();
        }

        StateHolder item = (StateHolder) items.get(position);
        holder.nameText.setText(item.recommend.name);
        holder.cityText.setText(item.recommend.city);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
