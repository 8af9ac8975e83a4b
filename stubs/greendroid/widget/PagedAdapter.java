/*
 * Adds nothing to BaseAdapter.
 */
package greendroid.widget;

// Stand-in for the GreenDroid PagedAdapter: the adapter a PagedView asks for its pages
// (getCount, getItem, getItemId, getView of BaseAdapter).

import android.widget.BaseAdapter;

public abstract class PagedAdapter extends BaseAdapter {
}
