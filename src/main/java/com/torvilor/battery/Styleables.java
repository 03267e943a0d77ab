package com.torvilor.battery;

/**
 * Attribute sets of the app's custom views, in the index order their code reads them.
 */
public class Styleables {
	/** 0 title, 1 checked, 2 expanded, 3 editable, 4 collapsed icon, 5 expanded icon,
	 * 6 expanded background, 7 collapsed background. */
	public static final int[] AdvancedSettingItemView = R.styleable.AdvancedSettingItemView;
}
