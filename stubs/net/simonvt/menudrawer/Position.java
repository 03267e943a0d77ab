/*
 * Part of the small replacement of the net.simonvt.menudrawer library (see MenuDrawer): the side the
 * menu is on. Only TOP is supported.
 */
package net.simonvt.menudrawer;

public enum Position {
	TOP
}
