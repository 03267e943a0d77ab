/*
 * Part of the small replacement of the net.simonvt.menudrawer library (see MenuDrawer): the drawer
 * state listener, under the short names the app calls.
 */
package net.simonvt.menudrawer;

public interface f {
	/** The drawer state changed, e.g. MenuDrawer.STATE_CLOSED (0) to STATE_OPEN (8). */
	void a(int oldState, int newState);

	/** The drawer moved: openRatio 0 (closed) to 1 (open), offsetPixels how far the content moved. */
	void a(float openRatio, int offsetPixels);
}
