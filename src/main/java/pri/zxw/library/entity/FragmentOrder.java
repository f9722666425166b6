/*
 * Immutable pairing of a menu title with the fragment class to create for it.
 */
package pri.zxw.library.entity;

import pri.zxw.library.base.BaseFragment;

/**
 * One menu entry of the home screen: its title and the fragment class it shows.
 */
public class FragmentOrder {
	private String name;
	/**
	 * This holds a class, not an instance: MoreFragment creates a new fragment with newInstance on
	 * each selection, so the class needs a public no-argument constructor.
	 */
	private Class<? extends BaseFragment> fragmentValue;

	public FragmentOrder(String name, Class<? extends BaseFragment> fragmentValue) {
		this.name = name;
		this.fragmentValue = fragmentValue;
	}

	public String getName() {
		return name;
	}

	public Class<? extends BaseFragment> getFragmentValue() {
		return fragmentValue;
	}
}
