/*
 * Caches one row's name and city TextViews so RecommendAdapter can refill recycled rows without
 * looking them up.
 */
package com.prisazo.nj58tax;

import android.widget.TextView;

class RecommendViewHolder {

    public TextView nameText;
    public TextView cityText;

    final RecommendAdapter adapter;

    RecommendViewHolder(RecommendAdapter adapter) {
        this.adapter = adapter;
    }
}
