/*
 * Part of the small replacement of the net.simonvt.menudrawer library (see MenuDrawer): the side the
 * menu is on, under the short name the app calls. Only TOP is supported.
 */
package net.simonvt.menudrawer;

public enum l {
	TOP
}
