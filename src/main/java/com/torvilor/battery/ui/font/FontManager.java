package com.torvilor.battery.ui.font;

import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies typefaces from the assets folder to text views; each font file is loaded once.
 */
public class FontManager {
	private static FontManager instance;
	private final Map<String, Typeface> fonts = new HashMap<String, Typeface>();

	public static synchronized FontManager getInstance() {
		if (instance == null) {
			instance = new FontManager();
		}
		return instance;
	}

	/**
	 * Sets the font stored at assetPath (relative to assets/) on the view.
	 */
	public synchronized void applyFont(TextView view, String assetPath) {
		Typeface typeface = fonts.get(assetPath);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(view.getContext().getAssets(), assetPath);
			fonts.put(assetPath, typeface);
		}
		view.setTypeface(typeface);
	}
}
