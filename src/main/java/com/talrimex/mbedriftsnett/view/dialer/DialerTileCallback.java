/*
 * Tile-to-dialer hook: a tile reports its value string when it is pressed.
 */
package com.talrimex.mbedriftsnett.view.dialer;

interface DialerTileCallback {
	void onTilePressed(String value);
}
