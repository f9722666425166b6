/*
 * Abstract base whose subclasses each report a name and a flag through two getters; MoreFragment,
 * for example, returns its simple class name and false.
 */
package pri.zxw.library.base;

import android.support.v4.app.Fragment;

/**
 * Base of the library's fragments. Subclasses need a public no-argument constructor when the
 * home screen creates them.
 */
public abstract class BaseFragment extends Fragment {

	public abstract String getFragmentName();

	public abstract boolean getIsSpecial();
}
