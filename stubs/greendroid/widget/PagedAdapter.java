package greendroid.widget;

import android.widget.BaseAdapter;

// SKELETON: to be written
public abstract class PagedAdapter extends BaseAdapter {
}
