package pri.zxw.library.base;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter of a paged list: a reply's rows are appended with addDataAll, and remove clears all
 * rows before a refresh.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	/** appends the rows */
	public abstract void addDataAll(List<T> list);

	/** removes all rows */
	public abstract void remove();
}
