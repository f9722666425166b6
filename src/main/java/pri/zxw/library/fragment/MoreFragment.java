/*
 * Builds its whole layout in code: a horizontal row of text entries, one per HomeMapTool more-menu
 * item, above a frame that fills the rest. A click on an entry calls showEntry, and so does the
 * first creation. showEntry creates that item's fragment class anew and places it in the frame
 * through the child fragment manager. The first item comes from the activity when it implements
 * IOnSetIndicatorIndex, and is 0 otherwise.
 */
package pri.zxw.library.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pri.zxw.library.base.BaseFragment;
import pri.zxw.library.entity.FragmentOrder;
import pri.zxw.library.tool.HomeMapTool;

/**
 * The "more" page: a row of HomeMapTool's more-menu entries above the fragment of the chosen
 * one. It opens with the entry its activity reports through IOnSetIndicatorIndex.
 */
public class MoreFragment extends BaseFragment {

	/** implemented by the activity: the more-menu entry to open first */
	public interface IOnSetIndicatorIndex {
		int onSetIndicatorIndex();
	}

	private int containerId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout entries = new LinearLayout(getActivity());
		entries.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(entries);
		FrameLayout content = new FrameLayout(getActivity());
		// A generated id keeps the frame unique in the view hierarchy, so the child manager's
		// replace finds this frame.
		containerId = View.generateViewId();
		content.setId(containerId);
		// Height 0 with weight 1 makes the frame take all the height left below the entry row.
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		List<FragmentOrder> menu = HomeMapTool.getInstance().getMoreMenu();
		for (int i = 0; i < menu.size(); i++) {
			// Copied into a final local, so each listener keeps its own index.
			final int index = i;
			TextView entry = new TextView(getActivity());
			entry.setText(menu.get(i).getName());
			// The padding is in pixels, so the spacing varies with screen density.
			entry.setPadding(24, 16, 24, 16);
			entry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showEntry(index);
				}
			});
			entries.addView(entry);
		}
		// After recreation, the child manager restores the fragment that was shown, so nothing is
		// added here; an empty menu shows nothing.
		if (savedInstanceState == null && menu.size() > 0) {
			int index = 0;
			if (getActivity() instanceof IOnSetIndicatorIndex) {
				index = ((IOnSetIndicatorIndex) getActivity()).onSetIndicatorIndex();
			}
			// An out-of-range index falls back to the first entry; with three entries, an index of
			// 5 opens entry 0.
			showEntry(index >= 0 && index < menu.size() ? index : 0);
		}
		return root;
	}

	private void showEntry(int index) {
		try {
			// A new fragment is made every time, and replace drops the old one.
			Fragment fragment = HomeMapTool.getInstance().getMoreMenu().get(index).getFragmentValue().newInstance();
			// commitAllowingStateLoss does not throw after state has been saved, but then this
			// change may be missing after a restore.
			getChildFragmentManager().beginTransaction().replace(containerId, fragment)
					.commitAllowingStateLoss();
		} catch (java.lang.InstantiationException e) {
			// When creation fails, the frame keeps the fragment it already shows.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getFragmentName() {
		return MoreFragment.class.getSimpleName();
	}

	@Override
	public boolean getIsSpecial() {
		return false;
	}
}
