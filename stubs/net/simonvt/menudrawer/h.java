/*
 * Part of the small replacement of the net.simonvt.menudrawer library (see MenuDrawer): how the
 * menu sits relative to the content, under the short name the app calls. Only BEHIND is supported:
 * the menu lies behind the content, which slides away to reveal it.
 */
package net.simonvt.menudrawer;

public enum h {
	BEHIND
}
