/*
 * Plain stand-in for the Nokia UI FullCanvas, which no registry serves. It is a MIDP Canvas
 * that puts itself in full-screen mode, so the game gets the whole screen and the soft keys.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
