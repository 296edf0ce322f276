/*
 * A ListAdapter that also gives, for each position, a header view and a header id.
 */
package com.obsatix.xiaoniu.cust;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);

}
