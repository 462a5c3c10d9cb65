/*
 * Opens RecommendDetailActivity for a tapped recommendation row, passing that row's name and city
 * as the extras rec_name and rec_city.
 */
package com.prisazo.nj58tax;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.prisazo.nj58tax.remote.StateHolder;

class MainItemClickListener implements AdapterView.OnItemClickListener {

    final MainActivity activity;

    MainItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        // we show a detail page of this recommendation item.
        Intent intent = new Intent(activity.getApplicationContext(), RecommendDetailActivity.class);
        // pos indexes activity.recommendations directly, because RecommendAdapter.getItem returns
        // null. That list must therefore be the one the adapter shows, in the same order, and each
        // element must be a StateHolder.
        intent.putExtra("rec_name", ((StateHolder) activity.recommendations.get(pos)).recommend.name);
        intent.putExtra("rec_city", ((StateHolder) activity.recommendations.get(pos)).recommend.city);

        activity.startActivity(intent);
    }
}
