/*
 * Runs a small tile-based game on a 176 x 208 full-screen canvas: intro logos and story, a menu
 * with help, volume, records and a second text page, a level-select map, play itself, and saved
 * best times. paint and keyPressed share one large set of fields; the flags inMenu, inGame,
 * gameOver, levelStart, showingResult, menuState and screen decide which screen paint draws and
 * what each key does. A level is built in a fixed order: startLevel calls loadLevel to read the
 * map file, then initSprites turns enemy cells into rows of sprites, then findSpawnPoints collects
 * spawn cells. Play is drawn in layers, so the upper parts of the robot and enemies are drawn
 * again after the walls. Best times are stored in record 9 as a '/'-separated list; saveScores
 * writes it and loadScores with parseScores reads it back into levelTimes.
 */
package EvvoLio;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All game state lives in this class's fields. run only calls repaint, so each call asks for one
 * paint pass, and paint does all the drawing for that frame.
 */
class MarsCanvas extends FullCanvas implements Runnable {

	/**
	 * Written by hideNotify and keyPressed and read by paint, so it is volatile and a write is
	 * seen by the other thread. While it is true, paint covers everything with the pause icon and
	 * keyPressed drops every key except -7.
	 */
	volatile boolean paused = false;
	/**
	 * paint reads only its parity. An odd value draws the demo overlay at x 144, y 0 on top of
	 * whatever screen was drawn.
	 */
	int frameCounter = 0;

	/**
	 * Builds the canvas: it clears the bonus slots, creates the save store and the robot cursor,
	 * loads the two overlay images, fills messageLines with the intro story, zeroes the shot and
	 * bomb state and loads saved times. Only after all of that does it start gameThread and make
	 * the canvas current, so the first paint finds this state already set up.
	 */
	MarsCanvas(Display display, Mars midlet) {
		this.display = display;
		this.midlet = midlet;

		// bonuses is created by its field initializer, which runs before this body, so it exists
		// here. bonusSlots is declared above it, so the array gets two rows.
		clearBonusItems();

		recordStore = new SaveStore();

		// The cursor gets this canvas. resetPlayer and the draw methods then read and write its
		// public fields directly (posX, posY, state, enabled, mode and the sink fields).
		player = new Cursor(this);

		// Both overlays load in one try block, so if the first one fails the second is skipped
		// too. Any exception is swallowed and the image field stays null.
		try {
			demoImage = Image.createImage("/demo.png");
			demoEndImage = Image.createImage("/demoend.png");

		} catch (Exception exception) {
		}

		// 60 is the fixed capacity that setMessage fills. setMessage blanks all 60 entries, so any
		// text given to it must contain at most 59 newlines.
		messageLines = new String[60];
		// The escaped text becomes the screen-1 story. Each '\n' ends a line, and the text ends
		// with a newline, so messageCount counts a blank last line.
		this.setMessage("        \u516c\u5143\u4e8c\u25cb\u4e8c\u4e5d\u5e74\uff0c\u4eba\u7c7b\n \u5386\u53f2\u4e0a\u7b2c\u4e00\u6279\u592a\u7a7a\u79fb\u6c11\u5230\u8fbe\n \u4e86\u706b\u661f\u3002\n        \u6b21\u5e74\uff0c\u706b\u661f\u79fb\u6c11\u57ce\u7684\u805a\n \u53d8\u80fd\u6e90\u4e2d\u5fc3\u7a81\u7136\u5931\u63a7\uff0c\u5927\u6279\n \u5f02\u5f62\u673a\u68b0\u5165\u4fb5\u3002\u6ca1\u6709\u4efb\u4f55\u6b66\n \u529b\u51c6\u5907\u7684\u79d1\u5b66\u5bb6\u4eec\u9762\u4e34\u7740\u706d\n \u9876\u4e4b\u707e\u3002\n        \u5949\u547d\u63a2\u7d22\u592a\u9633\u7cfb\u7b2c\u5341\u884c\n \u661f\u7684\u201c\u4e07\u864e\u201d\u53f7\u592a\u7a7a\u8239\u521a\u521a\n \u98de\u8fc7\u706b\u661f\uff0c\u822a\u5929\u5458\u6c99\u6770\u5949\u547d\n \u7d27\u6025\u7740\u9646\u706b\u661f\uff0c\u5c3d\u53ef\u80fd\u633d\u56de\n \u4e8b\u6001\u3002\u4e3a\u63a2\u7d22\u90a3\u9897\u672a\u77e5\u884c\u661f\n \u800c\u7814\u5236\u7684\u201c\u5143\u9738\u53f7\u201d\u673a\u5668\u4eba\n \u6210\u4e86\u4eba\u7c7b\u7684\u6700\u540e\u5e0c\u671b\u3002\u867d\u7136\n \u88c5\u5907\u6709\u6fc0\u5149\u70ae\uff0c\u4f46\u6709\u9650\u7684\u80fd\n \u91cf\u50a8\u5907\u4e25\u91cd\u5f71\u54cd\u7740\u201c\u5143\u9738\u53f7\u201d\n \u7684\u6218\u6597\u529b\u3002\u6c99\u6770\uff0c\u5730\u7403\u4e0a\u7684\n \u6218\u6597\u82f1\u96c4\uff0c\u9a7e\u7740\u201c\u5143\u9738\u53f7\u201d\uff0c\n \u5486\u54ee\u7740\u51b2\u5165\u4e86\u5f02\u5f62\u673a\u68b0\u7684\u706b\n \u661f\u9635\u5730\u2026\u2026\n");
		// Slot 0 of shotState is 1 while a shot is live, slot 1 picks the normal (0) or strong (1)
		// shot, and drawBeam reads slot 2 as the beam length in tiles. Starting from zero means no
		// beam shows before the first shot.
		shotState[0] = 0;
		shotState[1] = 0;
		shotState[2] = 0;
		shotState[3] = 0;
		shotState[4] = 0;
		shotState[5] = 0;
		// A value above 0 in slot 0 of bombState makes drawBombBlast draw a blast at column slot 1
		// and row slot 2, with slot 3 choosing the 22-pixel frame. A value of 4 also draws the 3 x
		// 3 area around it.
		bombState[0] = 0;
		bombState[1] = 0;
		bombState[2] = 0;
		bombState[3] = 0;
		// If record 9 is missing or empty, recordKey becomes the literal "null". saveScores later
		// tests for that value to choose append over save.
		loadScores();

		// gameThread is created by a field initializer with this canvas, but it is started here,
		// after every field above has been set.
		gameThread.start();

		display.setCurrent(this);
		// Bold small monospace font. paint applies it at the start of every pass.
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
	}

	/**
	 * Picks what to draw from the mode flags. Several blocks are independent ifs, so one pass can
	 * run more than one of them. The pause, demo and end overlays are tested last, so they always
	 * sit on top of the screen drawn before them.
	 */
	protected void paint(Graphics graphics) {
		// Nothing is drawn until gameThread reports it is running; the previous frame stays on
		// screen.
		if (!gameThread.running) {
			return;
		}
		graphics.setFont(font);

		// Intro screens. Screen 0 is the logo sequence timed by introTimer and screen 1 is the
		// story. Gameplay images left from an earlier game are freed first to save memory.
		if (!inGame && !inMenu) {
			if (enemyImages != null) {
				releaseImages();
			}
			if (screen == 0) {
				// The introTimer ranges work like this: below 24 the first logo wipes in, 24 to 45
				// it shows whole, 46 to 79 the second logo shows, and from 80 the title image
				// shows. introTimer is a byte, so it can hold at most 127.
				if (introTimer < 80) {
					// The logos load once, on the first intro frame, and stay until the main menu
					// sets them to null. pauseIcon is loaded here too, so the pause overlay has an
					// image only once this branch has run.
					if (monternetLogo == null) {
						try {
							monternetLogo = Image
									.createImage("/icon/monternet_logo.png");
							pauseIcon = Image.createImage("/pause.png");
							mboxLogo = Image.createImage("/icon/mbox_logo.png");
						} catch (Exception exception) {
						}
					}
					graphics.setColor(0xffffff);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					if (introTimer < 24) {
						// The clip widens 5 pixels per tick from the left edge and covers only
						// rows 118 to 147. At introTimer 10 the left 50 pixels of that strip of
						// the logo show. Anchor 20 is TOP|LEFT.
						graphics.setClip(0, 118, 5 * introTimer, 30);
						graphics.drawImage(monternetLogo, 40, 67, 20);
					} else if (introTimer >= 24 && introTimer < 46) {
						graphics.setClip(0, 0, screenWidth, screenHeight);
						graphics.drawImage(monternetLogo, 40, 67, 20);
					} else if (introTimer >= 46 && introTimer < 80) {
						graphics.setClip(0, 0, screenWidth, screenHeight);
						graphics.drawImage(mboxLogo, 53, 67, 20);
					}
				} else if (introTimer >= 80) {
					if (logoImage == null) {
						try {
							logoImage = Image.createImage("/icon/logo0.png");
						} catch (Exception exception) {
						}
					}
					graphics.drawImage(logoImage, 0, 0, 20);
				}
				// After tick 100, 32 black bars 6 pixels apart each grow 2 pixels per tick. At
				// introTimer 103 each bar is 6 wide and together they cover the screen.
				if (introTimer > 100) {
					graphics.setColor(0);
					for (int i = 0; i < 32; i++) {
						graphics.fillRect(i * 6, 0, (introTimer - 100) * 2,
								screenHeight);
					}
				}
			} else if (screen == 1) {
				// Starts the looping music once, the first time the story screen paints.
				// keyPressed sets soundPending again when -7 is pressed in the menu.
				if (soundPending) {
					sound.playLoop();
					soundPending = false;
				}
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				graphics.setColor(0xfc7203);
				int i = 0;
				for (int j = scrollOffset * linesPerPage; j < scrollOffset
						* linesPerPage
						+ linesPerPage
						&& j < messageCount; j++) {
					graphics.drawString(messageLines[j], 16, i * 16 + 5, 20);
					i++;
				}
				graphics.setColor(0xffffff);
				// The soft-key label sits at 98 + 2*offsetX and 114 + 2*offsetY. With the default
				// offsets 24 and 40 that is x 146, y 194, the lower right of the screen.
				graphics.drawString("\u8df3\u8fc7", 98 + offsetX * 2, 114 + offsetY * 2,
						20);

				graphics.setColor(0x409a0e);
				// labelY is 120 for three timer ticks and 119 for the next three, which makes the
				// down arrow bob by one pixel.
				if (timer % 6 == 0 || timer % 6 == 1 || timer % 6 == 2) {
					labelY = 120;
				} else {
					labelY = 119;
				}
				// The arrow shows only while more text lies below. The story has pages 0 and 1,
				// and keyPressed caps scrollOffset at 1 on screen 1, so the arrow disappears on
				// the last page. The seven lines draw a filled downward triangle 10 pixels wide.
				if (scrollOffset < 1) {
					graphics.drawLine(60 + offsetX, labelY + offsetY * 2, 70
							+ offsetX, labelY + offsetY * 2);
					graphics.drawLine(60 + offsetX, labelY + offsetY * 2, 65
							+ offsetX, 125 + offsetY * 2);
					graphics.drawLine(70 + offsetX, labelY + offsetY * 2, 65
							+ offsetX, 125 + offsetY * 2);
					graphics.drawLine(61 + offsetX, labelY + 1 + offsetY * 2, 69
							+ offsetX, labelY + 1 + offsetY * 2);
					graphics.drawLine(62 + offsetX, labelY + 2 + offsetY * 2, 68
							+ offsetX, labelY + 2 + offsetY * 2);
					graphics.drawLine(63 + offsetX, labelY + 3 + offsetY * 2, 67
							+ offsetX, labelY + 3 + offsetY * 2);
					graphics.drawLine(64 + offsetX, labelY + 4 + offsetY * 2, 66
							+ offsetX, labelY + 4 + offsetY * 2);
				}
			}
		}
		// Main menu page. It clears pendingExit, drops the intro images and any gameplay images,
		// then draws the title image with the selected label over it.
		if (!inGame && inMenu && menuState == 0) {
			pendingExit = 0;
			if (logoImage != null) {
				logoImage = null;
				monternetLogo = null;
				mboxLogo = null;
			}
			if (playerImage != null) {
				releaseImages();
			}
			graphics.setColor(0xff5014);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			if (titleBackground == null) {
				try {
					titleBackground = Image.createImage("/icon/logo10.png");
				} catch (Exception exception) {
				}
			}
			graphics.drawImage(titleBackground, 0, 0, 20);
			// Six labels, indexed 0 to 5. This matches the range that keyPressed's LEFT and RIGHT
			// wrap-around keeps menuSelection in.
			String menuLabels[] = { "\u5f00    \u59cb", "\u5e2e    \u52a9",
					"\u8bbe    \u7f6e", "\u8bb0    \u5f55", "\u5bfb    \u5b9d",
					"\u9000    \u51fa" };
			// Only the current label is drawn. The 50 x 13 clip at x 70, y 110 (default offsets)
			// keeps it inside its box on the title image.
			graphics.setClip(46 + offsetX, 92 + offsetY + 18, 50, 13);
			graphics.setColor(0xffff46);
			graphics.drawString(menuLabels[menuSelection], 46 + offsetX, 92 + offsetY
					+ 18, 20);
		} else if (!inGame && inMenu && menuState == 1) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(0xffffff);
			graphics.drawString("\u97f3\u91cf\u8c03\u8282", 40 + offsetX, 35, 20);
			int i = 0;
			// i is 1 for three ticks and 0 for the next three. The left arrow moves +i and the
			// right arrow -i, so both shift inward together.
			if (timer % 6 == 0 || timer % 6 == 1 || timer % 6 == 2) {
				i = 1;
			}
			graphics.drawLine(35 + i + offsetX, 58 + offsetY, 31 + i + offsetX,
					62 + offsetY);
			graphics.drawLine(31 + i + offsetX, 62 + offsetY, 35 + i + offsetX,
					66 + offsetY);
			graphics.drawLine(35 + i + offsetX, 58 + offsetY, 35 + i + offsetX,
					66 + offsetY);
			graphics.drawLine(34 + i + offsetX, 59 + offsetY, 34 + i + offsetX,
					65 + offsetY);
			graphics.drawLine(33 + i + offsetX, 60 + offsetY, 33 + i + offsetX,
					64 + offsetY);
			graphics.drawLine(32 + i + offsetX, 61 + offsetY, 32 + i + offsetX,
					63 + offsetY);
			graphics.drawLine(92 - i + offsetX, 58 + offsetY, 96 - i + offsetX,
					62 + offsetY);
			graphics.drawLine(96 - i + offsetX, 62 + offsetY, 92 - i + offsetX,
					66 + offsetY);
			graphics.drawLine(92 - i + offsetX, 58 + offsetY, 92 - i + offsetX,
					66 + offsetY);
			graphics.drawLine(93 - i + offsetX, 59 + offsetY, 93 - i + offsetX,
					65 + offsetY);
			graphics.drawLine(94 - i + offsetX, 60 + offsetY, 94 - i + offsetX,
					64 + offsetY);
			graphics.drawLine(95 - i + offsetX, 61 + offsetY, 95 - i + offsetX,
					63 + offsetY);
			for (int j = 0; j < 9; j++) {
				graphics.fillRect(43 + j * 5 + offsetX, 57 + offsetY, 2, 10);
			}
			graphics.setColor(0xffaa0f);
			// RIGHT raises volume while it is at most 8, so it can reach 9 and light all nine
			// bars.
			for (int j = 0; j < volume; j++) {
				graphics.fillRect(43 + j * 5 + offsetX, 57 + offsetY, 2, 10);
			}
			graphics.setColor(0xffffff);
			graphics.drawString("\u786e\u5b9a", 98 + offsetX * 2, 114 + offsetY * 2, 20);
		} else if (!inGame && inMenu && menuState == 2) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			messageLines = new String[60];
			this.setMessage("    \u65b9\u5411\u952e\u63a7\u5236\u884c\u8d70\uff0c\u63095\u53d1\u5c04\n \u6fc0\u5149\uff0c\u63093\u53d1\u5c04\u5f3a\u529b\u6fc0\u5149\u3002\n \u5f53\u80fd\u91cf\u50a8\u5907\u8017\u5c3d\u65f6\uff0c\u5fc5\u987b\u5bfb\n \u627e\u7eff\u8272\u7ed3\u6676\u8865\u5145\u80fd\u91cf\uff0c\u5426\u5219\n \u5c06\u65e0\u6cd5\u518d\u53d1\u5c04\u6fc0\u5149\u3002\u88ab\u654c\u4eba\n \u78b0\u5230\u6216\u8e29\u5230\u5e26\u7535\u5730\u9762\uff08\u6709\u95ea\n \u7535\u6807\u5fd7\uff09\u6216\u662f\u88ab\u654c\u4eba\u51fb\u4e2d\uff0c\n \u90fd\u53ef\u80fd\u4ee4\u5143\u9738\u53f7\u7206\u70b8\u3002\u7a7a\u95f4\n \u9ed1\u6d1e\u662f\u6709\u6b7b\u65e0\u751f\u7684\u81f4\u547d\u9677\u9631\u3002\n \u53ef\u63a8\u52a8\u94a2\u7816\u6216\u7ed3\u6676\u77f3\u53bb\u963b\u6321\n \u6fc0\u5149\u6216\u654c\u4eba\uff0c\u53ef\u51fb\u788e\u571f\u5899\u6253\n \u901a\u9053\u8def\u3002\u7279\u522b\u5730\uff0c\u5f53\u84dd\u8272\u80fd\n \u91cf\u7ed3\u6676\u7206\u70b8\u65f6\uff0c\u5c06\u6ce2\u53ca\u5f88\u5927\n \u8303\u56f4\uff0c\u5fc5\u987b\u5c0f\u5fc3\u907f\u5f00\u3002\u6e38\u620f\n \u4e2d\u63091\u952e\u4f38\u7f29\u72b6\u6001\u9762\u677f\uff0c\u9762\n \u677f\u4e0a\u53ef\u89c1\u5230\u751f\u547d\u6570\uff0c\u5173\u5361\uff0c\n \u654c\u4eba\u4e2a\u6570\uff0c\u5173\u5361\u65f6\u95f4\uff0c\u80fd\u91cf\n \u503c\u3002\u6e05\u9664\u533a\u57df\u5185\u7684\u6240\u6709\u654c\u4eba\n \u5c31\u53ef\u4ee5\u8fc7\u5173\u3002\n \u6e38\u620f\u4e16\u754c\u4ecb\u7ecd\uff1a\n \u5143\u9738\u53f7\uff1a\u4e3a\u63a2\u7d22\u672a\u77e5\u884c\u661f\u800c\n \u7814\u5236\u7684\u673a\u5668\u4eba\u3002\u706b\u661f\u57fa\u5730\u7684\n \u552f\u4e00\u5e0c\u671b\u3002\n \u5f02\u5f62\u673a\u68b0\uff1a\u4f4e\u7ea7\u5f02\u5f62\u3002\u666e\u901a\n \u6fc0\u5149\u5373\u53ef\u6467\u6bc1\u5b83\u3002\n \u94c1\u7532\u5f02\u5f62\uff1a\u9ad8\u7ea7\u5f02\u5f62\u3002\u9700\u7528\n \u5f3a\u529b\u6fc0\u5149\u624d\u80fd\u6467\u6bc1\u5b83\u3002\n \u6d6e\u7a7a\u5f02\u5f62\uff1a\u79fb\u52a8\u8fc5\u6377\u7684\u5f02\u5f62\u3002\n \u5f02\u5f62\u4e4b\u6bcd\uff1a\u5728\u7528\u5f3a\u529b\u6fc0\u5149\u6467\n \u6bc1\u5b83\u4e4b\u524d\uff0c\u5b83\u5c06\u6e90\u6e90\u4e0d\u7edd\u5730\n \u590d\u5236\u51fa\u5176\u5b83\u5f02\u5f62\u3002\n \u5f02\u5f62\u5ea7\u70ae\uff1a\u4e0d\u53ef\u6467\u6bc1\u7684\u6fc0\u5149\n \u5ea7\u70ae\u3002\n \u5149\u76fe\uff1a\u5403\u5230\u8be5\u9053\u5177\u7684\u6709\u6548\u671f\n \u5185\uff0c\u53ef\u62b5\u53d7\u654c\u4eba\u6fc0\u5149\u653b\u51fb\u3002\n \u670d\u52a1\u7535\u8bdd\uff1a\n 0000-0000000\n 000000000000\n \u670d\u52a1\u90ae\u7bb1\uff1a\n service@mail.example");
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(0xfc7203);
			int i = 0;
			for (int k = scrollOffset * linesPerPage; k < scrollOffset
					* linesPerPage
					+ linesPerPage
					&& k < messageCount; k++) {
				graphics.drawString(messageLines[k], 16, i * 16 + 5, 20);
				i++;
			}
			graphics.setColor(0xffffff);
			graphics.drawString("\u786e\u5b9a", 98 + offsetX * 2, 114 + offsetY * 2, 20);
			graphics.setColor(0x409a0e);
			if (timer % 6 == 0 || timer % 6 == 1 || timer % 6 == 2) {
				labelY = 120;
			} else {
				labelY = 119;
			}
			// The help text has pages 0 to 3, and keyPressed caps scrollOffset at 3 on this page,
			// so the arrow is hidden on the last page.
			if (scrollOffset < 3) {
				graphics.drawLine(60 + offsetX, labelY + offsetY * 2, 70
						+ offsetX, labelY + offsetY * 2);
				graphics.drawLine(60 + offsetX, labelY + offsetY * 2, 65
						+ offsetX, 125 + offsetY * 2);
				graphics.drawLine(70 + offsetX, labelY + offsetY * 2, 65
						+ offsetX, 125 + offsetY * 2);
				graphics.drawLine(61 + offsetX, labelY + 1 + offsetY * 2, 69
						+ offsetX, labelY + 1 + offsetY * 2);
				graphics.drawLine(62 + offsetX, labelY + 2 + offsetY * 2, 68
						+ offsetX, labelY + 2 + offsetY * 2);
				graphics.drawLine(63 + offsetX, labelY + 3 + offsetY * 2, 67
						+ offsetX, labelY + 3 + offsetY * 2);
				graphics.drawLine(64 + offsetX, labelY + 4 + offsetY * 2, 66
						+ offsetX, labelY + 4 + offsetY * 2);
			}
		} else if (!inGame && inMenu && menuState == 4) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			messageLines = new String[60];
			this.setMessage("\u65b0\u70ed\u529b\u6700\u52b2\u63a8\u4ecb\n\n\u89d2\u8272\u626e\u6f14\uff1a\n\u300a\u9b54\u9f99\u4f20\u5947\u300b\n\u574f\u4f01\u9e45\u7cfb\u5217\uff1a\n\u300a\u8d4f\u91d1\u730e\u4eba\u300b\n\u300a\u592a\u7a7a\u9a87\u5ba2\u300b\n\u300a\u70bc\u72f1\u9b54\u9f99\u300b\n\u300a\u51b0\u5c9b\u60ca\u9b42\u300b\n\u300a\u574f\u4f01\u9e45\u300b\n\u300a\u574f\u4f01\u9e45II\u300b\n\u7eb3\u7c73\u7cfb\u5217\uff1a\n\u300a\u7eb3\u7c73\u5c0f\u5b50\u300b\n\u738b\u724c\u5c0f\u5175\u7cfb\u5217\uff1a\n\u300a3D\u5766\u514b\u5927\u6218\u300b\n\u300a\u706b\u661f\u4efb\u52a1\u300b\n\u300a\u654c\u540e\u6b66\u5de5\u961f\u300b\n\u300a\u738b\u724c\u5c0f\u5175\u300b\n\u6076\u641e\u52a8\u4f5c\u6e38\u620f\uff1a\n\u300a\u9b54\u5154\u4e4b\u6708\u300b\n\u5c3d\u5728\u68a6\u7f51\u767e\u5b9d\u7bb1\uff1a\nWap\u5730\u5740\uff1a\nmbox.monternet.com\nWeb\u5730\u5740\uff1a\nwww.monternet.com");
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(0xfc7203);
			int i = 0;
			for (int l = scrollOffset * linesPerPage; l < scrollOffset
					* linesPerPage
					+ linesPerPage
					&& l < messageCount; l++) {
				graphics.drawString(messageLines[l], 40, i * 16 + 5, 20);
				i++;
			}
			graphics.setColor(0xffffff);
			graphics.drawString("\u786e\u5b9a", 98 + offsetX * 2, 112 + offsetY * 2, 20);

			graphics.setColor(0x409a0e);
			if (timer % 6 == 0 || timer % 6 == 1 || timer % 6 == 2) {
				labelY = 120;
			} else {
				labelY = 119;
			}
			if (scrollOffset < 2) {
				graphics.drawLine(60 + offsetX, labelY + offsetY * 2, 70
						+ offsetX, labelY + offsetY * 2);
				graphics.drawLine(60 + offsetX, labelY + offsetY * 2, 65
						+ offsetX, 125 + offsetY * 2);
				graphics.drawLine(70 + offsetX, labelY + offsetY * 2, 65
						+ offsetX, 125 + offsetY * 2);
				graphics.drawLine(61 + offsetX, labelY + 1 + offsetY * 2, 69
						+ offsetX, labelY + 1 + offsetY * 2);
				graphics.drawLine(62 + offsetX, labelY + 2 + offsetY * 2, 68
						+ offsetX, labelY + 2 + offsetY * 2);
				graphics.drawLine(63 + offsetX, labelY + 3 + offsetY * 2, 67
						+ offsetX, labelY + 3 + offsetY * 2);
				graphics.drawLine(64 + offsetX, labelY + 4 + offsetY * 2, 66
						+ offsetX, labelY + 4 + offsetY * 2);
			}
		} else if (!inGame && inMenu && menuState == 3) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(0xfc7203);
			graphics.drawString("\u901a\u5173\u8bb0\u5f55", 70, 10, 20);
			graphics.drawString("\u5173\u5361\u540d", 21, 33, 20);
			graphics.drawString("\u901a\u5173\u65f6\u95f4", 90, 33, 20);
			graphics.setColor(0x409a0e);
			initMapData();
			for (int i = 0; i < 9; i++) {
				graphics.drawString(levelNames[i], 16, i * 16 + 50, 20);
				graphics.drawString(levelTimes[i] + "''", 93, i * 16 + 50, 20);
			}
			graphics.setColor(0xfc7203);
			graphics.setColor(0xffffff);
			graphics.drawString("\u786e\u5b9a", 98 + offsetX * 2, 112 + offsetY * 2, 20);
		}
		// After a failure outside the menu, the title images are released and the clip narrows to
		// rows 30 to 129. drawFailure's bars are drawn inside that band until it resets the clip.
		if (gameOver && failTimer > 0 && !inMenu) {

			if (logoImage != null) {
				logoImage = null;
			}
			if (titleBackground != null) {
				titleBackground = null;
			}
			graphics.setClip(0, 30, screenWidth, 100);
		}
		// Result page. It draws the map background and 16 bars of width fadeStep, then fills the
		// screen black and writes the first page of the escaped text.
		if (inGame && !inMenu && !gameOver && showingResult) {
			drawBackground(graphics);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(0);
			for (int i = 0; i < 16; i++) {
				graphics.fillRect(i * 13, 0, fadeStep, screenHeight);
			}
			messageLines = new String[60];
			this.setMessage("        \u6c99\u6770\u63a8\u5f00\u5143\u9738\u53f7\u7684\u8231\u95e8\uff0c\n \u7f13\u6b65\u8e0f\u5165\u706b\u661f\u7a00\u8584\u7684\u5927\u6c14\u4e2d\u3002\n \u8fd9\u661f\u7403\u4e0a\u552f\u4e00\u7684\u7684\u4eba\u7c7b\u5efa\u7b51\uff0c\n \u6b64\u523b\u6b63\u5b64\u5bc2\u5730\u5c79\u7acb\u5728\u5e7f\u88a4\u7684\n \u7ea2\u8272\u5c18\u571f\u4e2d\u3002\u706b\u661f\u4e0a\u7684\u5915\u9633\uff0c\n \u8c61\u5728\u5730\u7403\u4e0a\u4e00\u6837\uff0c\u6323\u624e\u7740\u55b7\n \u51fa\u6700\u540e\u4e00\u62b9\u4f59\u6656\uff0c\u6084\u6084\u6c89\u5165\n \u4e86\u5730\u5e73\u7ebf\u3002\u7ec8\u4e8e\u593a\u56de\u4e86\u57fa\u5730\u3002\n \u4f46\u90a3\u4e9b\u673a\u68b0\uff0c\u6216\u8005\u8bf4\u201c\u4eba\u201d\uff0c\n \u5230\u5e95\u662f\u4ece\u54ea\u91cc\u6765\u7684\u5462\uff1f\u8c1c\u56e2\uff0c\n \u5c31\u50cf\u6e10\u6e10\u7b3c\u7f69\u4e86\u706b\u661f\u7684\u9ed1\u6697\n \u4e00\u6837\uff0c\u541e\u566c\u7740\u6c99\u6770\u7684\u5fc3\u2026\u2026\n");
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(0xfc7203);
			int i = 0;
			for (int j = 0; j < linesPerPage && j < messageCount; j++) {
				graphics.drawString(messageLines[j], 10, i * 16 + 5, 20);
				i++;
			}
			graphics.setColor(0xffffff);
			graphics.drawString("\u786e\u5b9a", 98 + offsetX * 2, 114 + offsetY * 2, 20);
			graphics.setColor(0x409a0e);
		}
		// Level-select map. Nine nodes at taskPositions are joined by lines in index order, and a
		// node with a saved time gets a red centre. Node 0 flashes on even ticks, and the box at
		// the lower left shows the number and name of selectedTask.
		if (inGame && !inMenu && !gameOver && levelStart) {
			drawBackground(graphics);
			graphics.setColor(0);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			initMapData();
			for (int i = 0; i < 9; i++) {
				// Starting at i = 1 draws one segment from node i-1 to node i, eight segments in
				// all.
				if (i >= 1) {
					graphics.setColor(0xa56d4e);
					graphics.drawLine(taskPositions[i - 1][0],
							taskPositions[i - 1][1] - 1, taskPositions[i][0],
							taskPositions[i][1] - 1);
				}
			}
			for (int j = 0; j < 9; j++) {
				graphics.setColor(0);
				graphics.fillRoundRect(taskPositions[j][0] - 4,
						taskPositions[j][1] - 5, 8, 8, 1, 1);
				// A nonzero levelTimes entry marks a level that has been cleared at least once.
				if (levelTimes[j] != 0) {
					graphics.setColor(0xff2c10);
				} else {
					graphics.setColor(0xfffc);
				}
				graphics.fillRect(taskPositions[j][0] - 1,
						taskPositions[j][1] - 2, 3, 3);
				graphics.drawArc(taskPositions[j][0] - 5,
						taskPositions[j][1] - 6, 10, 10, 360, 360);
			}
			graphics.setColor(0xffffff);
			graphics.setColor(0xdfb299);
			if (timer % 2 == 0) {
				graphics.fillArc(taskPositions[0][0] - 4,
						taskPositions[0][1] - 5, 10, 10, 360, 360);
			}
			graphics.setColor(0x409a0e);
			graphics.drawString("\u4efb \u52a1 \u5730 \u56fe", 60, 10, 20);
			graphics.fillRect(2, 100 + offsetY * 2, 65, 15);
			graphics.setColor(0xff00);
			graphics.drawLine(2, 100 + offsetY * 2, 67, 100 + offsetY * 2);
			graphics.drawLine(2, 100 + offsetY * 2, 2, 115 + offsetY * 2);
			graphics.drawLine(67, 100 + offsetY * 2, 67, 115 + offsetY * 2);
			graphics.drawLine(2, 115 + offsetY * 2, 67, 115 + offsetY * 2);
			graphics.setColor(0xffffff);
			// The number shown is selectedTask + 1, because tasks are stored from 0 but shown from
			// 1.
			graphics.drawString(String.valueOf(selectedTask + 1), 4, 103
					+ offsetY * 2, 20);
			graphics.drawString(levelNames[selectedTask], 12, 102 + offsetY * 2,
					20);
			graphics.setColor(0);
			// Two black bands close in from the top and bottom, each screenHeight/2 - 7*fadeStep
			// tall. On the 208-pixel screen the view is fully black at fadeStep 0 and fully open
			// from fadeStep 15, where the height drops below zero.
			graphics.fillRect(0, 0, screenWidth, screenHeight / 2 - fadeStep
					* 7);
			graphics.fillRect(0, screenHeight / 2 + fadeStep * 7, screenWidth,
					screenHeight / 2 - fadeStep * 7);
			// While a level loads, bands of loadStep*7 pixels grow back in from both edges. The
			// loading text appears once loadStep passes 5, when each band is 42 pixels tall.
			if (loading) {
				graphics.fillRect(0, 0, screenWidth, loadStep * 7);
				graphics.fillRect(0, screenHeight - loadStep * 7, screenWidth,
						loadStep * 7);
				graphics.setColor(0xffffff);
				if (loadStep > 5) {
					graphics.drawString("\u8f7d\u5165\u4e2d\uff0c\u8bf7\u7a0d\u5019", 20 + offsetX, 50 + offsetY,
							20);
				}
			}
		}
		// Play screen. The draw order makes the layering. First come the floor, pickups, the
		// upward beam (state 2), full enemies, the full robot, walls, danger lines, enemy lines
		// and the pushed tile. Then, with the clip reset, the upper 16 enemy rows and 20 robot
		// rows are drawn again over the walls. The other beams, the tile trail, blasts, the status
		// panel and the sinking effect follow.
		if (inGame && !inMenu && !gameOver && !levelStart && !showingResult) {
			if (logoImage != null) {
				logoImage = null;
			}
			if (titleBackground != null) {
				titleBackground = null;
			}
			// Gameplay images load on the first play frame. The intro and menu paths release them,
			// so every return to play loads them again.
			if (playerImage == null) {
				loadImages();
			}
			graphics.setColor(0);
			graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
			drawBackground(graphics);
			drawObjects(graphics);
			if (player.state == 2) {
				drawBeam(graphics);
			}
			drawEnemiesFront(graphics);
			drawPlayerAnimated(graphics);
			drawPlayer(graphics);
			drawWalls(graphics);
			drawDangerZones(graphics);
			drawHealthBars(graphics);
			drawProjectile(graphics);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			drawEnemiesBack(graphics);
			drawPlayerLayer(graphics);
			drawPlayer(graphics);
			if (player.state == 0 || player.state == 1 || player.state == 3) {
				drawBeam(graphics);
			}
			if (projectileActive) {
				drawProjectileTrail(graphics);
			}
			drawBombBlast(graphics);
			// Key 1 toggles slowMotion. At 0 the full sliding panel is drawn, at 1 the compact
			// status bar.
			if (slowMotion == 0) {
				drawHud(graphics);
			} else {
				drawStatusBar(graphics);
			}
			drawExplosion(graphics);
			// Level-clear box, 118 x 40 at x 29, y 85 with the default offsets. Once currentLevel
			// reaches levelCount (9) it shows the final message. Otherwise it shows nextAreaName,
			// which loadLevel took from levelNames[currentLevel]; because names are 0-based and
			// levels 1-based, that is the following level.
			if (showingDialog) {
				graphics.setColor(0x333333);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.fillRect(5 + offsetX, 45 + offsetY, 118, 40);
				graphics.setColor(0xffffff);
				graphics.drawLine(5 + offsetX, 45 + offsetY, 123 + offsetX, 45
						+ offsetY);
				graphics.drawLine(5 + offsetX, 45 + offsetY, 5 + offsetX, 85
						+ offsetY);
				graphics.drawLine(5 + offsetX, 85 + offsetY, 123 + offsetX, 85
						+ offsetY);
				graphics.drawLine(123 + offsetX, 85 + offsetY, 123 + offsetX,
						45 + offsetY);
				if (currentLevel >= levelCount) {
					graphics.drawString("\u706b\u661f\u57fa\u5730\u6536\u590d\u6210\u529f\uff01", 15 + offsetX,
							50 + offsetY, 20);
				} else {
					graphics.drawString("\u672c\u533a\u57df\u5df2\u5b89\u5168\uff01", 15 + offsetX,
							50 + offsetY, 20);
					graphics.drawString("\u4e0b\u4e00\u533a\u57df\uff1a" + nextAreaName, 10 + offsetX,
							65 + offsetY, 20);
				}
			}
		} else if (inGame && !inMenu && gameOver && !levelStart) {
			drawFailure(graphics);
		}

		// The pause screen uses the fixed 176 x 208 size instead of screenWidth and screenHeight.
		// It draws after every other screen, so it hides them completely.
		if (paused) {
			graphics.setClip(0, 0, 176, 208);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 176, 208);
			graphics.drawImage(pauseIcon, 17, 67, 20);
		}

		if ((frameCounter % 2) > 0) {
			graphics.setClip(0, 0, 176, 208);
			graphics.drawImage(demoImage, 144, 0, 20);
		}
		// The end screen is drawn last, so it covers the pause and demo overlays as well.
		if (endScreenShown) {
			graphics.setClip(0, 0, 176, 208);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 176, 208);
			graphics.drawImage(demoEndImage, 15, 64, 20);
		}
	}

	/**
	 * Called when the canvas is hidden. It sets paused so the next paint shows the pause screen,
	 * clears the held and blocked key flags so no movement continues, and stops the sound. Only -7
	 * in keyPressed clears paused.
	 */
	public void hideNotify() {
		paused = true;
		resetKeys();
		sound.stop();
	}

	/**
	 * Key codes -5, -6 and -7 are the FullCanvas select, left and right soft keys.
	 */
	public void keyPressed(int keyCode) {
		// While paused, every key is swallowed. -7 only unpauses; the same press does nothing
		// else.
		if (paused) {
			if (keyCode == -7) {
				paused = false;
			}
			return;
		}
		keyHeld = true;
		int action = getGameAction(keyCode);
		// Once failTimer has reached 10, any key pushes it straight to 20.
		if (gameOver & !inMenu && failTimer >= 10) {
			failTimer = 20;
		}
		// On the result page, UP and DOWN move scrollOffset between 0 and 2. Any other key returns
		// to the menu with levelStart set, so the next start goes through the level map, and
		// resets the player.
		if (!inMenu && inGame && showingResult) {
			if (action == UP) {
				if (scrollOffset > 0) {
					scrollOffset--;
				}
			} else if (action == DOWN) {
				if (scrollOffset < 2) {
					scrollOffset++;
				}
			} else {
				menuCooldown = 0;
				inMenu = true;
				inGame = false;
				gameOver = false;
				showingResult = false;
				levelStart = true;
				resetPlayer();
			}
		} else if (inMenu) {
			// The select keys act only once screen is 2, which the -7 handling below sets when
			// leaving the story. menuState 0 maps the six selections to start, help (2), volume
			// (1), records (3), the second text page (4) and exit.
			if ((keyCode == KEY_NUM5 || action == FIRE || keyCode == -5) && screen == 2) {
				// Starting leaves the menu with levelStart true, so paint shows the level-select
				// map first. restartLevel resets the player, the time and the fade counters.
				if (menuState == 0) {
					if (menuSelection == 0) {
						inMenu = false;
						inGame = true;
						levelStart = true;
						restartLevel();
					} else if (menuSelection == 1) {
						menuState = 2;
						scrollOffset = 0;
					} else if (menuSelection == 2) {
						menuState = 1;
						scrollOffset = 0;
					} else if (menuSelection == 3) {
						menuState = 3;
						scrollOffset = 0;
					} else if (menuSelection == 4) {
						menuState = 4;
						scrollOffset = 0;
					} else if (menuSelection == 5) {
						// running is cleared before exitGame so paint stops drawing, and the
						// return skips the rest of the key handling while the midlet exits.
						gameThread.running = false;
						exitGame();
						return;
					}
				} else if (menuState == 1) {
				}
			}
			if (keyCode < 0) {
				// -7 in the menu does two things. From the main page, with hasSave 1, levelStart
				// still set and a level already loaded (recordLoaded), it goes straight back to
				// play with levelStart cleared. From any sub-page it returns to the main page at
				// selection 0. In both cases it sets soundPending again.
				if (keyCode == -7 && screen == 2) {
					soundPending = true;
					if (menuState == 0 && levelIndex > 0) {
						if (hasSave == 1 && levelStart && recordLoaded) {
							inMenu = false;
							inGame = true;
							levelStart = false;
						}
					} else if (menuState == 1) {
						menuState = 0;
						menuSelection = 0;
					} else if (menuState == 2) {
						menuState = 0;
						menuSelection = 0;
					} else if (menuState == 3) {
						menuState = 0;
						menuSelection = 0;
					} else if (menuState == 4) {
						menuState = 0;
						menuSelection = 0;
					}
				}
				if ((keyCode == -6 || action == FIRE || keyCode == -5) && screen == 2) {
					if (menuState == 0) {
						if (menuSelection == 0) {
							inMenu = false;
							inGame = true;
							levelStart = true;
							restartLevel();
						} else if (menuSelection == 1) {
							menuState = 2;
							scrollOffset = 0;
						} else if (menuSelection == 2) {
							menuState = 1;
							scrollOffset = 0;
						} else if (menuSelection == 3) {
							menuState = 3;
							scrollOffset = 0;
						} else if (menuSelection == 4) {
							menuState = 4;
							scrollOffset = 0;
						} else if (menuSelection == 5) {
							gameThread.running = false;
							exitGame();
						}
					} else if (menuState == 1) {
					}
				}
			}
			// The soft keys are kept out of this switch, so only game actions move the selection
			// or change the volume.
			if (keyCode != -6 && keyCode != -7) {
				switch (action) {
				default:
					break;
				// On the main page LEFT wraps from 0 to 5. On the volume page it lowers volume,
				// stopping at 0, while volumeLocked is 0, and passes the new level to the player.
				case LEFT:
					if (menuState == 0) {
						if (menuSelection > 0 && menuSelection <= 5) {
							menuSelection--;
						} else if (menuSelection == 0) {
							menuSelection = 5;
						}
					}
					if (menuState == 1 && volumeLocked == 0 && volume > 0) {
						volume--;
						sound.setVolume(volume);
					}
					break;

				case RIGHT:
					if (menuState == 0) {
						if (menuSelection >= 0 && menuSelection < 5) {
							menuSelection++;
						} else if (menuSelection == 5) {
							menuSelection = 0;
						}
					}
					// The test volume <= 8 runs before the increment, so the highest volume is 9,
					// one per bar.
					if (menuState == 1 && volumeLocked == 0 && volume <= 8) {
						volume++;
						sound.setVolume(volume);
					}
					break;
				}
			}
		} else if (keyCode < 0 || keyCode == KEY_NUM5) {
			if (!inMenu && keyCode == -7 && pendingExit == 1 && !inMenu) {
				inMenu = true;
				inGame = false;
				pendingExit = 0;
			}
			if (!inMenu && inGame && keyCode == -6) {
				inMenu = true;
				inGame = false;
				levelStart = true;
			}
			if (!inMenu && inGame && levelStart && !showingResult
					&& (keyCode == -6 || action == FIRE || keyCode == -5 || keyCode == KEY_NUM5)) {
				// currentLevel is 1-based, so task 0 later loads "/1.map" through startLevel.
				currentLevel = (byte) (selectedTask + 1);
				loading = true;
			}
		}
		// The select key also fires a normal shot during play. Requiring energy - 10 >= 0 keeps
		// energy from going below 0, and no shot fires while the level map is showing.
		if (!inMenu && inGame && !gameOver && keyCode < 0 && keyCode == -5
				&& energy - 10 >= 0 && !levelStart) {
			shotState[0] = 1;
			shotState[1] = 0;
			energy -= 10;
		}
		if (!inMenu && inGame && !gameOver && keyCode > 0) {
			switch (keyCode) {
			default:
				break;

			// Key 1 flips slowMotion between 0 and 1; paint uses it to choose the panel style.
			case KEY_NUM1:
				if (slowMotion == 0) {
					slowMotion = 1;
				} else {
					slowMotion = 0;
				}
				break;

			// A normal shot (shotState[1] = 0) costs 10 energy.
			case KEY_NUM5:
				if (energy - 10 >= 0 && !levelStart) {
					shotState[0] = 1;
					shotState[1] = 0;
					energy -= 10;
				}
				break;

			// A strong shot (shotState[1] = 1) costs 25 energy. With 20 energy the press is
			// ignored.
			case KEY_NUM3:
				if (energy - 25 >= 0 && !levelStart) {
					shotState[0] = 1;
					shotState[1] = 1;
					energy -= 25;
				}
				break;
			}
		}
		if (!inMenu && inGame && !gameOver && keyCode != -6 && keyCode != -7 && keyCode < 0) {
			// During play, a direction sets player.inputDir with the same codes as player.state:
			// 0 left, 1 right, 2 up, 3 down. keyReleased resets it to 99.
			switch (action) {
			// The inner test adds levelStart and showingResult to the outer checks. When it fails,
			// the level map is showing and the key moves selectedTask instead of steering the
			// robot.
			case LEFT:
				if (inGame && !gameOver && !levelStart && !inMenu
						&& !showingResult) {
					player.inputDir = 0;
				} else {
					// On the level map, LEFT steps selectedTask down by one from 4, 5 or 6.
					if ((selectedTask == 4 || selectedTask == 5 || selectedTask == 6)
							&& selectedTask > 0) {
						selectedTask--;
					}
					if (selectedTask != 0 && selectedTask != 1
							&& selectedTask != 2 && selectedTask != 7
							|| selectedTask >= 9 || selectedTask >= 9
							|| levelTimes[selectedTask] != 0
							|| levelTimes[selectedTask + 1] != 0) {
					}
				}
				break;

			case RIGHT:
				if (inGame && !gameOver && !levelStart && !inMenu
						&& !showingResult) {
					player.inputDir = 1;
				} else {
					// On the level map, RIGHT steps selectedTask down by one from 1, 2, 3 or 8.
					if ((selectedTask == 3 || selectedTask == 1
							|| selectedTask == 2 || selectedTask == 8)
							&& selectedTask > 0) {
						selectedTask--;
					}
					if (selectedTask != 4 && selectedTask != 5
							&& selectedTask != 6 || selectedTask >= 9
							|| selectedTask >= 9
							|| levelTimes[selectedTask] != 0
							|| levelTimes[selectedTask + 1] != 0) {
					}
				}
				break;

			case DOWN:
				if (inGame && !gameOver && !levelStart && !inMenu
						&& !showingResult) {
					player.inputDir = 3;
				} else {
					// On the level map, DOWN steps from 7 to 6.
					if (selectedTask == 7 && selectedTask > 0) {
						selectedTask--;
					}
					if (selectedTask != 3 && selectedTask != 2
							|| selectedTask >= 9 || selectedTask >= 9
							|| levelTimes[selectedTask] != 0
							|| levelTimes[selectedTask + 1] != 0) {
					}
				}
				break;

			case UP:
				if (inGame && !gameOver && !levelStart && !inMenu
						&& !showingResult) {
					player.inputDir = 2;
				} else if ((selectedTask == 3 || selectedTask == 4)
						&& selectedTask > 0) {
					selectedTask--;
				}
				break;
			}
		}

		// During play the method ends here. Everything below handles only the intro, story and
		// menu pages.
		if (inGame) {
			return;
		}
		// On the story screen, with no exit pending, -7 jumps to the main menu. It sets screen to
		// 2, which the select keys above need.
		if (keyCode == -7) {
			if (screen == 1 && pendingExit == 0) {
				inMenu = true;
				inGame = false;
				screen = 2;
			}
		} else if (action == UP && screen == 1) {
			if (scrollOffset > 0) {
				scrollOffset--;
			}
		} else if (action == DOWN && screen == 1) {
			if (scrollOffset < 1) {
				scrollOffset++;
			}
		} else if (action == UP && menuState == 2) {
			if (scrollOffset > 0) {
				scrollOffset--;
			}
		} else if (action == DOWN && menuState == 2) {
			if (scrollOffset < 3) {
				scrollOffset++;
			}
		} else if (action == UP && menuState == 3) {
			if (scrollOffset > 0) {
				scrollOffset--;
			}
		} else if (action == DOWN && menuState == 3) {
			if (scrollOffset < 1) {
				scrollOffset++;
			}
		} else if (action == UP && menuState == 4) {
			if (scrollOffset > 0) {
				scrollOffset--;
			}
		} else if (action == DOWN && menuState == 4 && scrollOffset < 2) {
			scrollOffset++;
		}
		// Any key during the first 20 intro ticks jumps introTimer to 20, four ticks before the
		// first logo shows whole.
		if (introTimer <= 20) {
			introTimer = 20;
		}
	}

	/**
	 * Clears keyHeld and the four Blocked flags, which the robot draw methods test to choose the
	 * standing frames. keyReleased clears the Held flags separately.
	 */
	public void resetKeys() {
		keyHeld = false;
		upBlocked = false;
		downBlocked = false;
		leftBlocked = false;
		rightBlocked = false;
	}

	/**
	 * Sets inputDir to 99 (no direction). Action UP clears leftHeld, LEFT clears upHeld, RIGHT
	 * clears downHeld and DOWN clears rightHeld.
	 */
	protected void keyReleased(int keyCode) {
		player.inputDir = 99;
		switch (getGameAction(keyCode)) {
		case UP:
			leftHeld = false;
			break;

		case LEFT:
			upHeld = false;
			break;

		case RIGHT:
			downHeld = false;
			break;

		case DOWN:
			rightHeld = false;
			break;

		default:
			break;
		}
	}

	/**
	 * Stops the music, drops the sound player and asks the midlet to exit. The menu's exit paths
	 * clear gameThread.running first, so paint stops drawing.
	 */
	public void exitGame() {
		sound.stop();
		sound = null;
		midlet.exit();
	}

	/**
	 * Each call only queues a repaint; paint does all the work for that frame.
	 */
	public void run() {
		repaint();
	}

	/**
	 * Draws projectileImages[projectileIndex], the same images drawWalls uses for tile codes 1 to
	 * 4, one cell ahead of playerCol and playerRow in the facing direction, shifted by animFrame
	 * steps. Because && binds tighter than ||, it returns when the tile is inactive or when both
	 * cursor offsets are 0 or less.
	 */
	public void drawProjectile(Graphics graphics) {
		if (!projectileActive || player.rowOffset <= 0 && player.colOffset <= 0) {
			return;
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		// Horizontal facings use player.stepY and vertical ones player.stepX. For example, facing
		// left at playerCol 5 with animFrame 2 and stepY 6, the tile is drawn at 96 - 12 -
		// cameraX.
		if (player.state == 0) {
			graphics.drawImage(projectileImages[projectileIndex],
					(playerCol - 1) * tileW - cameraX - animFrame
							* player.stepY, playerRow * tileH - cameraY, 20);
		} else if (player.state == 1) {
			graphics.drawImage(projectileImages[projectileIndex],
					(playerCol + 1) * tileW - cameraX + animFrame
							* player.stepY, playerRow * tileH - cameraY, 20);
		} else if (player.state == 2) {
			graphics.drawImage(projectileImages[projectileIndex], playerCol
					* tileW - cameraX, (playerRow - 1) * tileH - cameraY
					- animFrame * player.stepX, 20);
		} else if (player.state == 3) {
			graphics.drawImage(projectileImages[projectileIndex], playerCol
					* tileW - cameraX, (playerRow + 1) * tileH - cameraY
					+ animFrame * player.stepX, 20);
		}
	}

	/**
	 * A second pass, run after the walls. It redraws the moving tile clipped to one 24 x 16 cell,
	 * then redraws the wall tiles 1 to 4 in the row below, under it and beside it, so they stay in
	 * front of the tile. There is no branch for facing up.
	 */
	public void drawProjectileTrail(Graphics graphics) {
		if (!projectileActive || player.rowOffset <= 0 && player.colOffset <= 0) {
			return;
		}
		if (player.state == 0) {
			graphics.setClip((playerCol - 1) * tileW - cameraX - animFrame
					* player.stepY, playerRow * tileH - cameraY, 24, 16);
			graphics.drawImage(projectileImages[projectileIndex],
					(playerCol - 1) * tileW - cameraX - animFrame
							* player.stepY, playerRow * tileH - cameraY, 20);
			// This test keeps the row below inside the map. The column indices are not
			// range-checked, so facing left needs playerCol of at least 2, and facing right needs
			// playerCol + 2 below mapCols.
			if (playerRow + 1 < mapRows) {
				graphics.setClip((playerCol - 1) * tileW - cameraX,
						(playerRow + 1) * tileH - cameraY, 24, 16);
				if (mapTiles[playerRow + 1][playerCol - 1] > 0
						&& mapTiles[playerRow + 1][playerCol - 1] < 5) {
					graphics.drawImage(
							projectileImages[mapTiles[playerRow + 1][playerCol - 1]],
							(playerCol - 1) * tileW - cameraX, (playerRow + 1)
									* tileH - cameraY, 20);
				}
				graphics.setClip((playerCol - 2) * tileW - cameraX,
						(playerRow + 1) * tileH - cameraY, 24, 16);
				if (mapTiles[playerRow + 1][playerCol - 2] > 0
						&& mapTiles[playerRow + 1][playerCol - 2] < 5) {
					graphics.drawImage(
							projectileImages[mapTiles[playerRow + 1][playerCol - 2]],
							(playerCol - 2) * tileW - cameraX, (playerRow + 1)
									* tileH - cameraY, 20);
				}
			}
		} else if (player.state == 1) {
			graphics.setClip((playerCol + 1) * tileW - cameraX + animFrame
					* player.stepY, playerRow * tileH - cameraY, 24, 16);
			graphics.drawImage(projectileImages[projectileIndex],
					(playerCol + 1) * tileW - cameraX + animFrame
							* player.stepY, playerRow * tileH - cameraY, 20);
			if (playerRow + 1 < mapRows) {
				graphics.setClip((playerCol + 1) * tileW - cameraX,
						(playerRow + 1) * tileH - cameraY, 24, 16);
				if (mapTiles[playerRow + 1][playerCol + 1] > 0
						&& mapTiles[playerRow + 1][playerCol + 1] < 5) {
					graphics.drawImage(
							projectileImages[mapTiles[playerRow + 1][playerCol + 1]],
							(playerCol + 1) * tileW - cameraX, (playerRow + 1)
									* tileH - cameraY, 20);
				}
				graphics.setClip((playerCol + 2) * tileW - cameraX,
						(playerRow + 1) * tileH - cameraY, 24, 16);
				if (mapTiles[playerRow + 1][playerCol + 2] > 0
						&& mapTiles[playerRow + 1][playerCol + 2] < 5) {
					graphics.drawImage(
							projectileImages[mapTiles[playerRow + 1][playerCol + 2]],
							(playerCol + 2) * tileW - cameraX, (playerRow + 1)
									* tileH - cameraY, 20);
				}
			}
		} else if (player.state == 3) {
			// Facing down, the tile slides by animFrame * stepX within a 24 x 20 clip.
			graphics.setClip(playerCol * tileW - cameraX, (playerRow + 1)
					* tileH - cameraY + animFrame * player.stepX, 24, 20);
			graphics.drawImage(projectileImages[projectileIndex], playerCol
					* tileW - cameraX, (playerRow + 1) * tileH - cameraY
					+ animFrame * player.stepX, 20);
		}
	}

	/**
	 * Draws 16 black bars 13 pixels apart, each fadeWidth wide, so they cover the screen once
	 * fadeWidth reaches 13. Then it writes the failure text at x 58, y 84 on the 176 x 208 screen.
	 */
	public void drawFailure(Graphics graphics) {
		if (gameOver) {
			graphics.setColor(0);
			for (int i = 0; i < 16; i++) {
				graphics.fillRect(i * 13, 0, fadeWidth, screenHeight);
			}
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(0xdbfb04);
			graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
			graphics.drawString("\u4efb\u52a1\u5931\u8d25...", screenWidth / 2 - 30,
					screenHeight / 2 - 20, 20);
		}
	}

	/**
	 * When shielded or flashing, and no dialog is open, draws a shield frame from bombImage2 over
	 * the robot. Even ticks use the sheet's first 22-pixel frame and odd ticks the second. It sets
	 * no clip of its own, so it stays inside the clip left by the robot draw before it.
	 */
	public void drawPlayer(Graphics graphics) {
		if (!showingDialog && (shielded || playerFlashing)) {
			if (timer % 2 == 0) {
				graphics.drawImage(bombImage2, player.posY - cameraX,
						player.posX - cameraY - 12, 20);
			} else if (timer % 2 == 1) {
				graphics.drawImage(bombImage2, player.posY - cameraX - 22,
						player.posX - cameraY - 12, 20);
			}
		}
	}

	/**
	 * Draws the robot from the playerImage sheet. Rows are 32 pixels, one per facing (offsets 12,
	 * 44, 76, 108 for states 0 to 3), and columns are 22 pixels. player.posY is the horizontal
	 * pixel and player.posX the vertical one. Standing frames alternate columns 0 and 2 on
	 * animTick parity, hit frames come from rows 4 and 5, and walking frames follow animFrame.
	 */
	public void drawPlayerAnimated(Graphics graphics) {
		// animFrame wraps at 4, so it runs 0 to 3.
		if (animFrame >= 4) {
			animFrame = 0;
		}
		if (player.enabled == 1) {
			if (player.state == 0) {
				graphics.setClip(player.posY - cameraX + 1, player.posX
						- cameraY - 12, 22, 32);
				if (!leftBlocked && animFrame <= 0) {
					if (animTick % 2 == 0) {
						graphics.drawImage(playerImage, player.posY - cameraX + 1,
								player.posX - cameraY - 12, 20);
					} else {
						graphics.drawImage(playerImage, player.posY - cameraX - 43,
								player.posX - cameraY - 12, 20);
					}
				} else if (playerHit) {
					if (animTick % 2 == 0) {
						graphics.drawImage(playerImage, player.posY
								- cameraX + 1, player.posX - cameraY - 172,
								20);
					} else {
						graphics.drawImage(playerImage, player.posY
								- cameraX - 21, player.posX - cameraY - 172,
								20);
					}
				} else {
					// Mapping frame 2 to 0 makes the walk cycle use columns 0, 1, 0 and 3.
					drawFrame = animFrame;
					if (drawFrame == 2) {
						drawFrame = 0;
					}
					graphics.drawImage(playerImage, player.posY - cameraX + 1
							- 22 * drawFrame, player.posX - cameraY - 12, 20);
				}
			} else if (player.state == 1) {
				graphics.setClip(player.posY - cameraX + 1, player.posX
						- cameraY - 12, 22, 32);
				if (!rightBlocked && animFrame <= 0) {
					if (animTick % 2 == 0) {
						graphics.drawImage(playerImage, player.posY - cameraX + 1,
								player.posX - cameraY - 44, 20);
					} else {
						graphics.drawImage(playerImage, player.posY - cameraX - 43,
								player.posX - cameraY - 44, 20);
					}
				} else if (playerHit) {
					if (animTick % 2 == 0) {
						graphics.drawImage(playerImage, player.posY
								- cameraX - 43, player.posX - cameraY - 172,
								20);
					} else {
						graphics.drawImage(playerImage, player.posY
								- cameraX - 65, player.posX - cameraY - 172,
								20);
					}
				} else {
					drawFrame = animFrame;
					if (drawFrame == 2) {
						drawFrame = 0;
					}
					graphics.drawImage(playerImage, player.posY - cameraX + 1
							- 22 * drawFrame, player.posX - cameraY - 44, 20);
				}
			} else if (player.state == 2) {
				graphics.setClip(player.posY - cameraX + 1, player.posX
						- cameraY - 12, 22, 32);
				if (!upBlocked && animFrame <= 0) {
					if (animTick % 2 == 0) {
						graphics.drawImage(playerImage, player.posY - cameraX + 1,
								player.posX - cameraY - 76, 20);
					} else {
						graphics.drawImage(playerImage, player.posY - cameraX - 43,
								player.posX - cameraY - 76, 20);
					}
				} else if (playerHit) {
					if (animTick % 2 == 0) {
						graphics.drawImage(playerImage, player.posY
								- cameraX - 43, player.posX - cameraY - 140,
								20);
					} else {
						graphics.drawImage(playerImage, player.posY
								- cameraX - 65, player.posX - cameraY - 140,
								20);
					}
				} else {
					drawFrame = animFrame;
					if (drawFrame == 2) {
						drawFrame = 0;
					}
					graphics.drawImage(playerImage, player.posY - cameraX + 1
							- 22 * drawFrame, player.posX - cameraY - 76, 20);
				}
			} else if (player.state == 3) {
				graphics.setClip(player.posY - cameraX + 1, player.posX
						- cameraY - 12, 22, 32);
				if (!downBlocked && animFrame <= 0) {
					if (animTick % 2 == 0) {
						graphics.drawImage(playerImage, player.posY - cameraX + 1,
								player.posX - cameraY - 108, 20);
					} else {
						graphics.drawImage(playerImage, player.posY - cameraX - 43,
								player.posX - cameraY - 108, 20);
					}
				} else if (playerHit) {
					if (animTick % 2 == 0) {
						graphics.drawImage(playerImage, player.posY
								- cameraX + 1, player.posX - cameraY - 140,
								20);
					} else {
						graphics.drawImage(playerImage, player.posY
								- cameraX - 21, player.posX - cameraY - 140,
								20);
					}
				} else {
					drawFrame = animFrame;
					if (drawFrame == 2) {
						drawFrame = 0;
					}
					graphics.drawImage(playerImage, player.posY - cameraX + 1
							- 22 * drawFrame, player.posX - cameraY - 108, 20);
				}
			}
		} else if (player.enabled > 1 && !gameOver) {
			if (player.enabled == 2) {
				if (player.state == 0) {
					graphics.setClip(player.posY - cameraX + 1, player.posX
							- cameraY - 12 + player.mode * 7, 22, 32
							- player.mode * 7);
					graphics.drawImage(playerImage, (player.posY - cameraX)
							- 87 + 88, player.posX - cameraY - 12 + player.mode
							* 7, 20);
				} else if (player.state == 1) {
					graphics.setClip(player.posY - cameraX + 1, player.posX
							- cameraY - 12 + player.mode * 7, 22, 32
							- player.mode * 7);
					graphics.drawImage(playerImage, (player.posY - cameraX)
							- 87 + 88, player.posX - cameraY - 44 + player.mode
							* 7, 20);
				} else if (player.state == 2) {
					graphics.setClip(player.posY - cameraX + 1, player.posX
							- cameraY - 12 + player.mode * 7, 22, 32
							- player.mode * 7);
					graphics.drawImage(playerImage, (player.posY - cameraX)
							- 87 + 88, player.posX - cameraY - 76 + player.mode
							* 7, 20);
				} else if (player.state == 3) {
					graphics.setClip(player.posY - cameraX + 1, player.posX
							- cameraY - 12 + player.mode * 7, 22, 32
							- player.mode * 7);
					graphics.drawImage(playerImage, (player.posY - cameraX)
							- 87 + 88, player.posX - cameraY - 108 + player.mode
							* 7, 20);
				}
			} else if (player.enabled == 4 && player.mode != 0) {
				if (player.mode == 1) {
					graphics.setClip(player.posY - cameraX + 1, player.posX
							- cameraY - 12, 22, 32);
					graphics.drawImage(playerImage, (player.posY - cameraX) + 1,
							(player.posX - cameraY) - 12 - 64, 20);
					graphics.setClip(player.posY - cameraX + 2, player.posX
							- cameraY - 12, 22, 28);
					graphics.drawImage(bombImage, (player.posY - cameraX) - 12,
							(player.posX - cameraY) - 6, 20);
				} else if (player.mode == 2) {
					graphics.setClip(player.posY - cameraX + 1, player.posX
							- cameraY - 12, 22, 32);
					graphics.drawImage(playerImage2, (player.posY - cameraX) + 1,
							(player.posX - cameraY) - 44 + 32, 20);
				} else if (player.mode == 3 || player.mode == 4) {
					graphics.setClip(player.posY - cameraX + 1, player.posX
							- cameraY - 12, 22, 32);
					graphics.drawImage(playerImage2, (player.posY - cameraX) + 1,
							(player.posX - cameraY) - 44 + 32, 20);
				}
			}
		}
	}

	/**
	 * Uses the same frame choice as drawPlayerAnimated but with 20-pixel-tall clips. paint calls
	 * it after drawWalls, so only the upper part of the robot is put back over a wall in the row
	 * below.
	 */
	public void drawPlayerLayer(Graphics graphics) {
		if (player.enabled == 1) {
			if (player.state == 0) {
				graphics.setClip(player.posY - cameraX + 1, player.posX
						- cameraY - 12, 22, 20);
				if (!leftBlocked && animFrame <= 0) {
					if (animTick % 2 == 0) {
						graphics.drawImage(playerImage, (player.posY - cameraX) + 1,
								player.posX - cameraY - 12, 20);
					} else {
						graphics.drawImage(playerImage, (player.posY - cameraX) - 43,
								player.posX - cameraY - 12, 20);
					}
				} else if (playerHit) {
					if (animTick % 2 == 0) {
						graphics.drawImage(playerImage, (player.posY - cameraX)
								+ 1, player.posX - cameraY - 172, 20);
					} else {
						graphics.drawImage(playerImage, (player.posY - cameraX)
								- 21, player.posX - cameraY - 172, 20);
					}
				} else {
					drawFrame = animFrame;
					if (drawFrame == 2) {
						drawFrame = 0;
					}
					graphics.drawImage(playerImage, player.posY - cameraX + 1
							- 22 * drawFrame, player.posX - cameraY - 12, 20);
				}
			} else if (player.state == 1) {
				graphics.setClip(player.posY - cameraX + 1, player.posX
						- cameraY - 12, 22, 20);
				if (!rightBlocked && animFrame <= 0) {
					if (animTick % 2 == 0) {
						graphics.drawImage(playerImage, (player.posY - cameraX) + 1,
								player.posX - cameraY - 44, 20);
					} else {
						graphics.drawImage(playerImage, (player.posY - cameraX) - 43,
								player.posX - cameraY - 44, 20);
					}
				} else if (playerHit) {
					if (animTick % 2 == 0) {
						graphics.drawImage(playerImage, (player.posY - cameraX)
								- 43, player.posX - cameraY - 172, 20);
					} else {
						graphics.drawImage(playerImage, (player.posY - cameraX)
								- 65, player.posX - cameraY - 172, 20);
					}
				} else {
					drawFrame = animFrame;
					if (drawFrame == 2) {
						drawFrame = 0;
					}
					graphics.drawImage(playerImage, player.posY - cameraX + 1
							- 22 * drawFrame, player.posX - cameraY - 44, 20);
				}
			} else if (player.state == 2) {
				graphics.setClip(player.posY - cameraX + 1, player.posX
						- cameraY - 12, 22, 20);
				if (!upBlocked && animFrame <= 0) {
					if (animTick % 2 == 0) {
						graphics.drawImage(playerImage, (player.posY - cameraX) + 1,
								player.posX - cameraY - 76, 20);
					} else {
						graphics.drawImage(playerImage, (player.posY - cameraX) - 43,
								player.posX - cameraY - 76, 20);
					}
				} else {
					if (playerHit) {
						if (animTick % 2 == 0) {
							graphics.drawImage(playerImage, (player.posY - cameraX)
									- 43, player.posX - cameraY - 140, 20);
						} else {
							graphics.drawImage(playerImage, (player.posY - cameraX)
									- 65, player.posX - cameraY - 140, 20);
						}
					} else {
						drawFrame = animFrame;
						if (drawFrame == 2) {
							drawFrame = 0;
						}
						graphics.drawImage(playerImage, player.posY - cameraX + 1
								- 22 * drawFrame, player.posX - cameraY - 76, 20);
					}
				}
			} else if (player.state == 3) {
				graphics.setClip(player.posY - cameraX + 1, player.posX
						- cameraY - 12, 22, 20);
				if (!downBlocked && animFrame <= 0) {
					if (animTick % 2 == 0) {
						graphics.drawImage(playerImage, (player.posY - cameraX) + 1,
								player.posX - cameraY - 108, 20);
					} else {
						graphics.drawImage(playerImage, (player.posY - cameraX) - 43,
								player.posX - cameraY - 108, 20);
					}
				} else {
					if (playerHit) {
						if (animTick % 2 == 0) {
							graphics.drawImage(playerImage, (player.posY - cameraX)
									+ 1, player.posX - cameraY - 140, 20);
						} else {
							graphics.drawImage(playerImage, (player.posY - cameraX)
									- 21, player.posX - cameraY - 140, 20);
						}
					} else {
						drawFrame = animFrame;
						if (drawFrame == 2) {
							drawFrame = 0;
						}
						graphics.drawImage(playerImage, player.posY - cameraX + 1
								- 22 * drawFrame, player.posX - cameraY - 108, 20);
					}
				}
			}
		} else if (player.enabled > 1 && !gameOver) {
			if (player.enabled == 2) {
				if (player.state == 0) {
					graphics.setClip(player.posY - cameraX + 1, player.posX
							- cameraY - 12 + player.mode * 7, 22, 20
							- player.mode * 7);
					graphics.drawImage(playerImage, (player.posY - cameraX)
							- 87 + 88, player.posX - cameraY - 12 + player.mode
							* 7, 20);
				} else if (player.state == 1) {
					graphics.setClip(player.posY - cameraX + 1, player.posX
							- cameraY - 12 + player.mode * 7, 22, 20
							- player.mode * 7);
					graphics.drawImage(playerImage, (player.posY - cameraX)
							- 87 + 88, player.posX - cameraY - 44 + player.mode
							* 7, 20);
				} else if (player.state == 2) {
					graphics.setClip(player.posY - cameraX + 1, player.posX
							- cameraY - 12 + player.mode * 7, 22, 20
							- player.mode * 7);
					graphics.drawImage(playerImage, (player.posY - cameraX)
							- 87 + 88, player.posX - cameraY - 76 + player.mode
							* 7, 20);
				} else if (player.state == 3) {
					graphics.setClip(player.posY - cameraX + 1, player.posX
							- cameraY - 12 + player.mode * 7, 22, 20
							- player.mode * 7);
					graphics.drawImage(playerImage, (player.posY - cameraX)
							- 87 + 88, player.posX - cameraY - 108 + player.mode
							* 7, 20);
				}
			} else if (player.enabled == 4 && player.mode != 0) {
				if (player.mode == 1) {
					graphics.setClip(player.posY - cameraX + 1, player.posX
							- cameraY - 12, 22, 20);
					graphics.drawImage(playerImage, (player.posY - cameraX) + 1,
							(player.posX - cameraY) - 12 - 64, 20);
					graphics.setClip(player.posY - cameraX + 2, player.posX
							- cameraY - 12, 22, 20);
					graphics.drawImage(bombImage, (player.posY - cameraX) - 12,
							(player.posX - cameraY) - 6, 20);
				} else if (player.mode == 2) {
					graphics.setClip(player.posY - cameraX + 1, player.posX
							- cameraY - 12, 22, 20);
					graphics.drawImage(playerImage2, (player.posY - cameraX) + 1,
							(player.posX - cameraY) - 44 + 32, 20);
				} else if (player.mode == 3 || player.mode == 4) {
					graphics.setClip(player.posY - cameraX + 1, player.posX
							- cameraY - 12, 22, 20);
					graphics.drawImage(playerImage2, (player.posY - cameraX) + 1,
							(player.posX - cameraY) - 44 + 32, 20);
				}
			}
		}
	}

	/**
	 * Draws wall tiles, codes 1 to 4, from projectileImages. Codes 5 and up are itemTable entries
	 * drawn by drawObjects. A tile is drawn when it overlaps the view: with cameraX 0, column 7 (x
	 * 168 to 191) is drawn and column 8 (x 192) is skipped.
	 */
	public void drawWalls(Graphics graphics) {
		for (int i = 0; i < mapRows; i++) {
			for (int j = 0; j < mapCols; j++) {
				if (mapTiles[i][j] <= 0 || mapTiles[i][j] >= 5 || (j + 1)
						* tileW < cameraX || j * tileW > cameraX + screenWidth
						|| (i + 1) * tileH < cameraY || i * tileH > cameraY
						+ screenHeight) {
					continue;
				}
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.drawImage(projectileImages[mapTiles[i][j]], j * tileW
						- cameraX, i * tileH - cameraY, 20);
			}
		}
	}

	/**
	 * Four passes: pickups from mapEvents, the two bonus slots, the items array (events 1, 2 and
	 * 6) and the itemTable entries. Each pass skips cells outside the view first. Anchor 20 places
	 * every image from its top-left corner.
	 */
	public void drawObjects(Graphics graphics) {
		for (int i = 0; i < mapCols; i++) {
			for (int j = 0; j < mapRows; j++) {
				// The outer loop runs over columns, so the indexes are [j][i], that is
				// [row][column]. Only events 7 to 9 on cells with tile code 9 or lower are drawn.
				if ((i + 1) * tileW < cameraX || i * tileW > cameraX
						+ screenWidth || (j + 1) * tileH < cameraY || j * tileH > cameraY
						+ screenHeight || mapEvents[j][i] < 7
						|| mapTiles[j][i] > 9) {
					continue;
				}
				// Each clip picks one piece of otherImage. Event 7 shows sheet x 15 to 32, event 8
				// sheet x 33 to 46 and event 9 sheet x 0 to 14. The status panels use the same
				// event 9 icon.
				if (mapEvents[j][i] == 7) {
					graphics.setClip(i * tileW - cameraX + 2, j * tileH
							- cameraY + 8, 18, 15);
					graphics.drawImage(otherImage, i * tileW - cameraX - 13, j
							* tileH - cameraY + 8, 20);
				} else if (mapEvents[j][i] == 8) {
					graphics.setClip(i * tileW - cameraX + 7, j * tileH
							- cameraY + 8, 14, 15);
					graphics.drawImage(otherImage, i * tileW - cameraX - 26, j
							* tileH - cameraY + 8, 20);
				} else if (mapEvents[j][i] == 9) {
					graphics.setClip(i * tileW - cameraX + 4, j * tileH
							- cameraY + 8, 15, 15);
					graphics.drawImage(otherImage, i * tileW - cameraX + 4, j
							* tileH - cameraY + 8, 20);
				}
			}
		}

		for (int k = 0; k < bonusSlots; k++) {
			if (bonuses[k][0] <= 0 || (bonuses[k][1] + 1) * tileW < cameraX
					|| bonuses[k][1] * tileW > cameraX + screenWidth
					|| (bonuses[k][2] + 1) * tileH < cameraY
					|| bonuses[k][2] * tileH > cameraY + screenHeight) {
				continue;
			}
			// Types 1 and 4 pick a 24-pixel frame with (level - 1). checkTile's switch flips
			// bonus4Level between 1 and 2, so every switch changes the type 4 frame.
			if (bonuses[k][0] == 1 && bonus1Level > 0) {
				graphics.setClip(bonuses[k][1] * tileW - cameraX, bonuses[k][2]
						* tileH - cameraY + 8, 24, 16);
				graphics.drawImage(bonusImages[1], bonuses[k][1] * tileW
						- cameraX - 24 * (bonus1Level - 1), bonuses[k][2]
						* tileH - cameraY + 8, 20);
			} else if (bonuses[k][0] == 3 && bonus3Level > 0) {
				graphics.setClip(bonuses[k][1] * tileW - cameraX, bonuses[k][2]
						* tileH - cameraY + 8, 24, 16);
				graphics.drawImage(bonusImages[3], bonuses[k][1] * tileW
						- cameraX, bonuses[k][2] * tileH - cameraY + 8, 20);
			} else if (bonuses[k][0] == 4 && bonus4Level > 0) {
				graphics.setClip(bonuses[k][1] * tileW - cameraX, bonuses[k][2]
						* tileH - cameraY + 8, 24, 16);
				graphics.drawImage(bonusImages[4], bonuses[k][1] * tileW
						- cameraX - 24 * (bonus4Level - 1), bonuses[k][2]
						* tileH - cameraY + 8, 20);
			}
		}

		for (int l = 0; l < itemCount; l++) {
			if (items[l][0] <= 0 || (items[l][1] + 1) * tileW < cameraX
					|| items[l][1] * tileW > cameraX + screenWidth
					|| (items[l][2] + 1) * tileH < cameraY
					|| items[l][2] * tileH > cameraY + screenHeight) {
				continue;
			}
			// Items draw only while their flag in slot 3 is 1. For type 2 the frame is chosen by
			// pairing bonus3Level with slot 4, so the two starting states swap frames when the
			// level changes.
			if (items[l][0] == 1 && bonus1Level > 0 && items[l][3] == 1) {
				graphics.setClip(items[l][1] * tileW - cameraX, items[l][2]
						* tileH - cameraY + 8, 24, 16);
				graphics.drawImage(bonusImages[1], items[l][1] * tileW
						- cameraX - 24 * (bonus1Level - 1), items[l][2]
						* tileH - cameraY + 8, 20);
			} else if (items[l][0] == 2 && items[l][3] > 0 && items[l][3] == 1) {
				graphics.setClip(items[l][1] * tileW - cameraX, items[l][2]
						* tileH - cameraY + 8, 24, 16);
				if (bonus3Level == 2 && items[l][4] == 3 || bonus3Level == 1
						&& items[l][4] == 0) {
					graphics.drawImage(bonusImages[2], items[l][1] * tileW
							- cameraX - 24, items[l][2] * tileH - cameraY + 8,
							20);
				} else if (bonus3Level == 2 && items[l][4] == 0 || bonus3Level
						== 1 && items[l][4] == 3) {
					graphics.drawImage(bonusImages[2], items[l][1] * tileW
							- cameraX, items[l][2] * tileH - cameraY + 8, 20);
				}
			} else if (items[l][0] == 3 && bonus3Level > 0 && items[l][3] == 1) {
				graphics.setClip(items[l][1] * tileW - cameraX, items[l][1]
						* tileH - cameraY + 8, 24, 16);
				graphics.drawImage(bonusImages[3], items[l][1] * tileW
						- cameraX, items[l][2] * tileH - cameraY + 8, 20);
			} else if (items[l][0] == 4 && bonus4Level > 0 && items[l][3] == 1) {
				graphics.setClip(items[l][1] * tileW - cameraX, items[l][1]
						* tileH - cameraY + 8, 24, 16);
				graphics.drawImage(bonusImages[4], items[l][1] * tileW
						- cameraX - 24 * (bonus4Level - 1), items[l][2]
						* tileH - cameraY + 8, 20);
			} else if (items[l][0] == 6) {
				if (items[l][4] == 0) {
					graphics.setClip(items[l][1] * tileW - cameraX, items[l][2]
							* tileH - cameraY + 4, 7, 24);
					graphics.drawImage(bonusImages[6], items[l][1] * tileW
							- cameraX, items[l][2] * tileH - cameraY + 4, 20);
				} else if (items[l][4] == 1) {
					graphics.setClip(items[l][1] * tileW - cameraX, items[l][2]
							* tileH - cameraY + 4, 7, 24);
					graphics.drawImage(bonusImages[6], items[l][1] * tileW
							- cameraX, items[l][2] * tileH - cameraY + 4, 20);
				} else if (items[l][4] == 2) {
					graphics.setClip(items[l][1] * tileW - cameraX, items[l][2]
							* tileH - cameraY + 4, 7, 24);
					graphics.drawImage(bonusImages[6], items[l][1] * tileW
							- cameraX, items[l][2] * tileH - cameraY + 4, 20);
					graphics.setClip(items[l][1] * tileW - cameraX + 7, items[l][2]
							* tileH - cameraY + 4, 10, 24);
					graphics.drawImage(bonusImages[6], items[l][1] * tileW
							- cameraX + 7 - 13, items[l][2] * tileH - cameraY
							+ 4, 20);
				} else if (items[l][4] == 3) {
					graphics.setClip(items[l][1] * tileW - cameraX, items[l][2]
							* tileH - cameraY + 4, 24, 24);
					graphics.drawImage(bonusImages[6], items[l][1] * tileW
							- cameraX, items[l][2] * tileH - cameraY + 4, 20);
				}
			}
		}

		// Entries with slot 3 at 0 have been destroyed. Facings 0 and 1 show 17 x 12 pieces of
		// badmanImage5a from sheet x 0 and 17; facings 3 and 2 show 14 x 15 pieces of
		// badmanImage5b from sheet x 0 and 14.
		for (int i1 = 0; i1 < itemTableCount; i1++) {
			if (itemTable[i1][3] <= 0
					|| (itemTable[i1][1] + 1) * tileW < cameraX
					|| itemTable[i1][1] * tileW > cameraX + screenWidth
					|| (itemTable[i1][2] + 1) * tileH < cameraY
					|| itemTable[i1][2] * tileH > cameraY + screenHeight) {
				continue;
			}
			if (itemTable[i1][4] == 0) {
				graphics.setClip(itemTable[i1][1] * tileW - cameraX + 3, itemTable[i1][2]
						* tileH - cameraY + 8, 17, 12);
				graphics.drawImage(badmanImage5a, itemTable[i1][1] * tileW
						- cameraX + 3, itemTable[i1][2] * tileH - cameraY + 8,
						20);
			} else if (itemTable[i1][4] == 1) {
				graphics.setClip(itemTable[i1][1] * tileW - cameraX + 3, itemTable[i1][2]
						* tileH - cameraY + 8, 17, 12);
				graphics.drawImage(badmanImage5a, itemTable[i1][1] * tileW
						- cameraX - 14, itemTable[i1][2] * tileH - cameraY + 8,
						20);
			} else if (itemTable[i1][4] == 3) {
				graphics.setClip(itemTable[i1][1] * tileW - cameraX + 5, itemTable[i1][2]
						* tileH - cameraY + 8, 14, 15);
				graphics.drawImage(badmanImage5b, itemTable[i1][1] * tileW
						- cameraX + 5, itemTable[i1][2] * tileH - cameraY + 8,
						20);
			} else if (itemTable[i1][4] == 2) {
				graphics.setClip(itemTable[i1][1] * tileW - cameraX + 5, itemTable[i1][2]
						* tileH - cameraY + 8, 14, 15);
				graphics.drawImage(badmanImage5b, itemTable[i1][1] * tileW
						- cameraX - 9, itemTable[i1][2] * tileH - cameraY + 8,
						20);
			}
		}
	}

	/**
	 * Draws only the top 8 pixel rows of each visible gate. The clip width follows the gate's
	 * frame: 7, 7, 17 or 24.
	 */
	public void drawItemHighlights(Graphics graphics) {
		for (int i = 0; i < itemCount; i++) {
			if (items[i][0] <= 0
					|| (items[i][1] + 1) * tileW < cameraX
					|| items[i][1] * tileW > cameraX + screenWidth
					|| (items[i][2] + 1) * tileH < cameraY
					|| items[i][2] * tileH > cameraY + screenHeight
					|| items[i][0] != 6) {
				continue;
			}
			if (items[i][4] == 0) {
				graphics.setClip(items[i][1] * tileW - cameraX,
						items[i][2] * tileH - cameraY + 4, 7, 8);
				graphics.drawImage(bonusImages[6], items[i][1] * tileW
						- cameraX, items[i][2] * tileH - cameraY + 4, 20);
			} else if (items[i][4] == 1) {
				graphics.setClip(items[i][1] * tileW - cameraX,
						items[i][2] * tileH - cameraY + 4, 7, 8);
				graphics.drawImage(bonusImages[6], items[i][1] * tileW
						- cameraX, items[i][2] * tileH - cameraY + 4, 20);
			} else if (items[i][4] == 2) {
				graphics.setClip(items[i][1] * tileW - cameraX,
						items[i][2] * tileH - cameraY + 4, 17, 8);
				graphics.drawImage(bonusImages[6], items[i][1] * tileW
						- cameraX - 7, items[i][2] * tileH - cameraY + 4, 20);
			} else if (items[i][4] == 3) {
				graphics.setClip(items[i][1] * tileW - cameraX,
						items[i][2] * tileH - cameraY + 4, 24, 8);
				graphics.drawImage(bonusImages[6], items[i][1] * tileW
						- cameraX - 24, items[i][2] * tileH - cameraY + 4, 20);
			}
		}
	}

	// Map file: rows and columns in the first two header bytes, then four
	// row-major layers (tiles, events, enemies, enemy flags).
	public void loadLevel(String path) {
		// Resets the per-level panel, dialog and timers before the map is read.
		bonusReady = false;
		slideOffset = 0;
		animCounter = 0;
		slowMotion = 0;
		dialogTimer = 0;
		// currentLevel is 1-based, so levelNames[currentLevel] names the next level. Level 9 has
		// no next level and keeps the old name.
		if (currentLevel < 9) {
			nextAreaName = levelNames[currentLevel];
		}
		// recordLoaded lets the menu's -7 resume this level later.
		recordLoaded = true;
		// These are set to null while the level plays. Screens that need them allocate
		// messageLines again before setMessage, or call initMapData.
		messageLines = null;
		taskPositions = null;
		levelNames = null;
		statusText = null;
		fadeStep = 0;
		loadScores();
		// 99 means no boss; initSprites stores the index of the type 3 sprite here.
		bossIndex = 99;
		// Only bytes 0 and 1 are used, but all ten are read, so the layers begin at offset 10. The
		// header bytes are signed, so a side longer than 127 reads negative.
		byte header[] = new byte[10];
		try {
			DataInputStream inputstream = new DataInputStream(getClass().getResourceAsStream(path));
			inputstream.readFully(header);
			mapRows = header[0];
			mapCols = header[1];
			halfCols = mapCols / 2;
			halfRows = mapRows / 2;
			mapTiles = new byte[mapRows][mapCols];
			mapEvents = new byte[mapRows][mapCols];
			mapEnemies = new byte[mapRows][mapCols];
			mapFlags = new byte[mapRows][mapCols];
			// The layers follow one another, each one mapRows rows of mapCols bytes. Each row is
			// read whole. A file that ends early leaves the rest zero, and every later scan
			// treats zero as an empty cell.
			for (int i = 0; i < mapRows; i++) {
				inputstream.readFully(mapTiles[i]);
			}

			for (int j = 0; j < mapRows; j++) {
				inputstream.readFully(mapEvents[j]);
			}

			for (int k = 0; k < mapRows; k++) {
				inputstream.readFully(mapEnemies[k]);
			}

			for (int l = 0; l < mapRows; l++) {
				inputstream.readFully(mapFlags[l]);
			}

			inputstream.close();
		} catch (Exception exception) {
		}
		// A byte counter, so more than 127 enemy cells would wrap.
		byte enemyCells = 0;
		for (int i1 = 0; i1 < mapRows; i1++) {
			for (int k1 = 0; k1 < mapCols; k1++) {
				if (mapEnemies[i1][k1] > 0) {
					enemyCells++;
				}
			}
		}

		enemyCount = enemyCells;
		// inactiveCount starts equal to enemyCount, so the panel's enemyCount - inactiveCount
		// figure starts at 0.
		inactiveCount = enemyCount;
		int bonusSlot = 0;
		itemCount = 0;
		itemTableCount = 0;
		// The first pass counts tile codes 5 and up so itemTable can be sized exactly. The second
		// pass fills it in the same row-major order.
		for (int x1 = 0; x1 < mapRows; x1++) {
			for (int k2 = 0; k2 < mapCols; k2++) {
				if (mapTiles[x1][k2] >= 5) {
					itemTableCount++;
				}
			}

		}

		itemTable = new int[itemTableCount][7];
		int i3 = 0;
		for (int l3 = 0; l3 < mapRows; l3++) {
			for (int j4 = 0; j4 < mapCols; j4++) {
				// Row layout: slot 0 tile code, 1 column, 2 row, 3 state (1 present), 4 facing, 5
				// and 6 zero. drawDangerZones reads state 2 and slot 5 as a length in tiles.
				if (mapTiles[l3][j4] >= 5) {
					itemTable[i3][0] = mapTiles[l3][j4];
					itemTable[i3][1] = j4;
					itemTable[i3][2] = l3;
					itemTable[i3][3] = 1;
					itemTable[i3][4] = 0;
					itemTable[i3][5] = 0;
					itemTable[i3][6] = 0;
					// Facing comes from the code: 5, 9 and 13 give 0; 6 and 10 give 1; 8 gives 2;
					// 7, 11 and 12 give 3.
					if (itemTable[i3][0] == 5) {
						itemTable[i3][4] = 0;
					} else if (itemTable[i3][0] == 6) {
						itemTable[i3][4] = 1;
					} else if (itemTable[i3][0] == 7) {
						itemTable[i3][4] = 3;
					} else if (itemTable[i3][0] == 8) {
						itemTable[i3][4] = 2;
					} else if (itemTable[i3][0] == 9) {
						itemTable[i3][4] = 0;
					} else if (itemTable[i3][0] == 10) {
						itemTable[i3][4] = 1;
					} else if (itemTable[i3][0] == 11) {
						itemTable[i3][4] = 3;
					} else if (itemTable[i3][0] == 12) {
						itemTable[i3][4] = 3;
					} else if (itemTable[i3][0] == 13) {
						itemTable[i3][4] = 0;
					}
					i3++;
				}
			}

		}

		itemCount = 0;
		byte itemCells = 0;
		// Counts cells with events 1, 2 and 6 column by column. The fill loop below walks the same
		// order, so item indexes match the count.
		for (int i4 = 0; i4 < mapCols; i4++) {
			for (int k4 = 0; k4 < mapRows; k4++) {
				if (mapEvents[k4][i4] == 1 || mapEvents[k4][i4] == 2
						|| mapEvents[k4][i4] == 6) {
					itemCells++;
				}
				// Events 3 and 4 fill the bonus slots in column-major order: [0] event, [1]
				// column, [2] row, [3] 1. Once the slots are full, each further cell takes the
				// last one.
				if (mapEvents[k4][i4] == 3 || mapEvents[k4][i4] == 4) {
					bonuses[bonusSlot][0] = mapEvents[k4][i4];
					bonuses[bonusSlot][1] = (byte) i4;
					bonuses[bonusSlot][2] = (byte) k4;
					bonuses[bonusSlot][3] = 1;
					if (bonusSlot < bonusSlots - 1) {
						bonusSlot++;
					}
				}
			}
		}

		itemCount = itemCells;
		items = new byte[itemCount][5];
		for (int l4 = 0; l4 < itemCount; l4++) {
			items[l4][0] = 0;
			items[l4][1] = 0;
			items[l4][2] = 0;
			items[l4][3] = 0;
			items[l4][4] = 0;
		}

		int j2 = 0;
		int gateCount = 0;
		// Row layout for items: slot 0 event, 1 column, 2 row, 3 flag (switches toggle it for
		// gates), 4 frame.
		for (int k5 = 0; k5 < mapCols; k5++) {
			for (int l5 = 0; l5 < mapRows; l5++) {
				if (mapEvents[l5][k5] == 1 || mapEvents[l5][k5] == 2
						|| mapEvents[l5][k5] == 6) {
					items[j2][0] = mapEvents[l5][k5];
					items[j2][1] = (byte) k5;
					items[j2][2] = (byte) l5;
					items[j2][3] = 1;
					items[j2][4] = 0;
					// every other gate tile starts closed, the rest open
					if (mapEvents[l5][k5] == 6 && gateCount % 2 == 0) {
						items[j2][3] = 0;
						items[j2][4] = 0;
						gateCount++;
					} else if (mapEvents[l5][k5] == 6 && gateCount % 2 == 1) {
						items[j2][3] = 1;
						items[j2][4] = 3;
						gateCount++;
					}
					j2++;
				}
			}
		}

	}

	/**
	 * Tiles one background image over every cell that overlaps the view, drawn 8 pixels above the
	 * cell. The extra row (mapRows + 1) fills the gap that shift leaves at the bottom. The image
	 * loads lazily because the result and map screens call this before loadImages.
	 */
	public void drawBackground(Graphics graphics) {
		if (background == null) {
			loadBackground();
		}
		for (int i = 0; i < mapRows + 1; i++) {
			for (int j = 0; j < mapCols; j++) {
				if ((j + 1) * tileW >= cameraX && j * tileW <= cameraX + screenWidth
						&& (i + 1) * tileH >= cameraY && i * tileH <= cameraY
						+ screenHeight) {
					graphics.drawImage(background, j * tileW - cameraX, i
							* tileH - cameraY - 8, 20);
				}
			}

		}

	}

	/**
	 * Clears the pushed tile and playerHit and puts its cell back at column 0, row 0.
	 */
	public void resetProjectile() {
		projectileActive = false;
		playerHit = false;
		projectileIndex = 0;
		playerCol = 0;
		playerRow = 0;
	}

	/**
	 * Fills sprites from mapEnemies column by column. That is the same set of cells loadLevel
	 * counted into enemyCount, so the enemyCount rows are filled exactly. Slots: 0 type, 1 and 2
	 * pixel x and y, 3 flag, 4 state (1 alive), 7 and 8 column and row, 16 the hits the enemy can
	 * absorb (1 for types 1 and 4, 2 for types 2 and 3). Everything else starts at 0.
	 */
	public void initSprites() {
		int i = 0;
		for (int j = 0; j < mapCols; j++) {
			for (int k = 0; k < mapRows; k++) {
				if (mapEnemies[k][j] <= 0) {
					continue;
				}
				sprites[i][0] = mapEnemies[k][j];
				sprites[i][1] = j * tileW;
				sprites[i][2] = k * tileH;
				sprites[i][3] = mapFlags[k][j];
				sprites[i][4] = 1;
				sprites[i][5] = 0;
				sprites[i][6] = 0;
				sprites[i][7] = j;
				sprites[i][8] = k;
				sprites[i][9] = 0;
				sprites[i][10] = 0;
				sprites[i][11] = 0;
				sprites[i][12] = 0;
				sprites[i][13] = 0;
				sprites[i][14] = 0;
				sprites[i][15] = 0;
				sprites[i][16] = 0;
				sprites[i][17] = 0;
				sprites[i][18] = 0;
				sprites[i][19] = 0;
				if (sprites[i][0] == 3) {
					bossIndex = (byte) i;
				}
				if (sprites[i][0] == 1) {
					sprites[i][16] = 1;
				} else if (sprites[i][0] == 2) {
					sprites[i][16] = 2;
				} else if (sprites[i][0] == 3) {
					sprites[i][16] = 2;
				} else if (sprites[i][0] == 4) {
					sprites[i][16] = 1;
				}
				i++;
			}

		}

		// mapFlags is dropped once copied into slot 3, so this can run only once after each
		// loadLevel.
		mapFlags = null;
	}

	/**
	 * Zeroes every slot except type (0), flag (3) and hits (16). State 0 stops the draw methods
	 * from drawing the sprite.
	 */
	public void resetSprite(int i) {
		sprites[i][1] = 0;
		sprites[i][2] = 0;
		sprites[i][4] = 0;
		sprites[i][5] = 0;
		sprites[i][6] = 0;
		sprites[i][7] = 0;
		sprites[i][8] = 0;
		sprites[i][9] = 0;
		sprites[i][10] = 0;
		sprites[i][11] = 0;
		sprites[i][12] = 0;
		sprites[i][13] = 0;
		sprites[i][14] = 0;
		sprites[i][15] = 0;
		sprites[i][17] = 0;
		sprites[i][18] = 0;
		sprites[i][19] = 0;
	}

	/**
	 * Zeroes the four fields of each bonus slot; loadLevel refills them from events 3 and 4.
	 */
	public void clearBonusItems() {
		for (int i = 0; i < bonusSlots; i++) {
			for (int j = 0; j < 4; j++) {
				bonuses[i][j] = 0;
			}

		}

	}

	/**
	 * Collects at most four cells with event 5, column by column. Each stores its column, row and
	 * quadrant (1 to 4); 0 marks an empty slot. A cell on a centre line takes the first quadrant
	 * it fits: with 20 columns, column 10, row 2 becomes quadrant 1.
	 */
	public void findSpawnPoints() {
		int i = 0;
		int j = mapCols / 2;
		int k = mapRows / 2;
		for (int l = 0; l < 4; l++) {
			spawnPoints[l][0] = 0;
			spawnPoints[l][1] = 0;
			spawnPoints[l][2] = 0;
		}

		for (int i1 = 0; i1 < mapCols; i1++) {
			for (int j1 = 0; j1 < mapRows; j1++) {
				if (mapEvents[j1][i1] == 5 && i <= 3) {
					spawnPoints[i][0] = (byte) i1;
					spawnPoints[i][1] = (byte) j1;
					// quadrant of the map the spawn point lies in
					if (i1 <= j && j1 <= k) {
						spawnPoints[i][2] = 1;
					} else if (i1 >= j && j1 <= k) {
						spawnPoints[i][2] = 2;
					} else if (i1 <= j && j1 >= k) {
						spawnPoints[i][2] = 3;
					} else if (i1 >= j && j1 >= k) {
						spawnPoints[i][2] = 4;
					}
					i++;
				}
			}

		}

	}

	/**
	 * Draws each visible enemy by its state in slot 4. State 1 (alive) bobs 1 pixel on even
	 * animCounter; slot 5 picks the facing, as 24-pixel rows for type 1 and a 2 x 2 grid of
	 * 16-pixel frames for type 2. State 2 sinks by 7 pixels per step in slot 13, and state 4 plays
	 * the blast frames in bombImage.
	 */
	public void drawEnemiesFront(Graphics graphics) {
		int i = 0;
		if (animCounter % 2 == 0) {
			i = 1;
		}
		for (int j = 0; j < enemyCount; j++) {
			if (sprites[j][1] + tileW < cameraX || sprites[j][1] > cameraX
					+ screenWidth || sprites[j][2] + tileH < cameraY
					|| sprites[j][2] > cameraY + screenHeight) {
				continue;
			}
			if (sprites[j][4] == 1) {
				int l = sprites[j][0] - 1;
				if (sprites[j][0] == 1) {
					graphics.setClip(sprites[j][1] - cameraX + 3, sprites[j][2]
							- cameraY - 8 + i, 18, 24);
					if (sprites[j][5] == 0) {
						graphics.drawImage(enemyImages[l], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 8 + i, 20);
					} else if (sprites[j][5] == 1) {
						graphics.drawImage(enemyImages[l], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 32
								+ i, 20);
					} else if (sprites[j][5] == 2) {
						graphics.drawImage(enemyImages[l], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 56
								+ i, 20);
					} else if (sprites[j][5] == 3) {
						graphics.drawImage(enemyImages[l], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 80
								+ i, 20);
					}
				} else if (sprites[j][0] == 2) {
					graphics.setClip(sprites[j][1] - cameraX + 4, sprites[j][2]
							- cameraY - 8 + i, 16, 24);
					if (sprites[j][5] == 0) {
						graphics.drawImage(enemyImages[l], sprites[j][1]
								- cameraX + 4, sprites[j][2] - cameraY - 8 + i, 20);
					} else if (sprites[j][5] == 1) {
						graphics.drawImage(enemyImages[l], sprites[j][1]
								- cameraX - 12, sprites[j][2] - cameraY - 8
								+ i, 20);
					} else if (sprites[j][5] == 2) {
						graphics.drawImage(enemyImages[l], sprites[j][1]
								- cameraX + 4, sprites[j][2] - cameraY - 32
								+ i, 20);
					} else if (sprites[j][5] == 3) {
						graphics.drawImage(enemyImages[l], sprites[j][1]
								- cameraX - 12, sprites[j][2] - cameraY - 32
								+ i, 20);
					}
					// Slot 14 at 1 adds a flashing overlay from bombImage2; slot 15's parity
					// switches between its two 22-pixel frames.
					if (sprites[j][14] == 1) {
						if (sprites[j][15] % 2 == 0) {
							graphics.setClip(sprites[j][1] - cameraX + 3,
									sprites[j][2] - cameraY - 8 + i, 22, 24);
							graphics.drawImage(bombImage2,
									sprites[j][1] - cameraX + 3,
									sprites[j][2] - cameraY - 8 + i, 20);
						} else {
							graphics.setClip(sprites[j][1] - cameraX + 3,
									sprites[j][2] - cameraY - 8 + i, 22, 24);
							graphics.drawImage(bombImage2,
									sprites[j][1] - cameraX - 19,
									sprites[j][2] - cameraY - 8 + i, 20);
						}
					}
				} else if (sprites[j][0] == 3) {
					if (i == 2) {
						graphics.setClip(sprites[j][1] - cameraX + 1, sprites[j][2]
								- cameraY - 6, 22, 26);
						graphics.drawImage(enemyImages[l], sprites[j][1]
								- cameraX + 1, sprites[j][2] - cameraY - 6, 20);
					} else {
						graphics.setClip(sprites[j][1] - cameraX + 1, sprites[j][2]
								- cameraY - 4, 22, 20);
						graphics.drawImage(enemyImages[l], sprites[j][1]
								- cameraX + 1, sprites[j][2] - cameraY - 5, 20);
						graphics.setClip(sprites[j][1] - cameraX + 1, sprites[j][2]
								- cameraY + 15, 22, 5);
						graphics.drawImage(enemyImages[l], sprites[j][1]
								- cameraX + 1, sprites[j][2] - cameraY - 7, 20);
					}
					if (sprites[j][14] == 1) {
						if (sprites[j][15] % 2 == 0) {
							graphics.setClip(sprites[j][1] - cameraX + 3,
									sprites[j][2] - cameraY - 8 + i, 22, 24);
							graphics.drawImage(bombImage2,
									sprites[j][1] - cameraX + 3,
									sprites[j][2] - cameraY - 8 + i, 20);
						} else {
							graphics.setClip(sprites[j][1] - cameraX + 3,
									sprites[j][2] - cameraY - 8 + i, 22, 24);
							graphics.drawImage(bombImage2,
									sprites[j][1] - cameraX - 19,
									sprites[j][2] - cameraY - 8 + i, 20);
						}
					}
				} else if (sprites[j][0] == 4) {
					graphics.setClip(sprites[j][1] - cameraX + 1, sprites[j][2]
							- cameraY - 8, 16, 28);
					graphics.drawImage(enemyImages[l], sprites[j][1] - cameraX
							+ 1, sprites[j][2] - cameraY - 8, 20);
				}
			} else if (sprites[j][4] == 2) {
				int i1 = sprites[j][0] - 1;
				if (sprites[j][0] == 1) {
					graphics.setClip(sprites[j][1] - cameraX + 3, sprites[j][2]
							- cameraY - 8 + sprites[j][13] * 7, 18,
							24 - sprites[j][13] * 7);
					if (sprites[j][5] == 0) {
						graphics.drawImage(enemyImages[i1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 8
								+ sprites[j][13] * 7, 20);
					} else if (sprites[j][5] == 1) {
						graphics.drawImage(enemyImages[i1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 32
								+ sprites[j][13] * 7, 20);
					} else if (sprites[j][5] == 2) {
						graphics.drawImage(enemyImages[i1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 56
								+ sprites[j][13] * 7, 20);
					} else if (sprites[j][5] == 3) {
						graphics.drawImage(enemyImages[i1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 80
								+ sprites[j][13] * 7, 20);
					}
				} else if (sprites[j][0] == 2) {
					graphics.setClip(sprites[j][1] - cameraX + 3, sprites[j][2]
							- cameraY - 8 + sprites[j][13] * 7, 18,
							24 - sprites[j][13] * 7);
					if (sprites[j][5] == 0) {
						graphics.drawImage(enemyImages[i1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 8
								+ sprites[j][13] * 7, 20);
					} else if (sprites[j][5] == 1) {
						graphics.drawImage(enemyImages[i1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 32
								+ sprites[j][13] * 7, 20);
					} else if (sprites[j][5] == 2) {
						graphics.drawImage(enemyImages[i1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 56
								+ sprites[j][13] * 7, 20);
					} else if (sprites[j][5] == 3) {
						graphics.drawImage(enemyImages[i1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 80
								+ sprites[j][13] * 7, 20);
					}
				} else if (sprites[j][0] == 3) {
					graphics.setClip(sprites[j][1] - cameraX + 3, sprites[j][2]
							- cameraY - 8 + sprites[j][13] * 7, 18,
							24 - sprites[j][13] * 7);
					if (sprites[j][5] == 0) {
						graphics.drawImage(enemyImages[i1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 8
								+ sprites[j][13] * 7, 20);
					} else if (sprites[j][5] == 1) {
						graphics.drawImage(enemyImages[i1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 32
								+ sprites[j][13] * 7, 20);
					} else if (sprites[j][5] == 2) {
						graphics.drawImage(enemyImages[i1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 56
								+ sprites[j][13] * 7, 20);
					} else if (sprites[j][5] == 3) {
						graphics.drawImage(enemyImages[i1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 80
								+ sprites[j][13] * 7, 20);
					}
				}
			} else if (sprites[j][4] == 4) {
				int j1 = sprites[j][0] - 1;
				// While destroyed, step 1 draws the enemy with the first blast frame over it.
				// Steps 2 and 3 or more show only the later blast frames, 22 pixels apart on the
				// sheet.
				if (sprites[j][13] == 1) {
					graphics.setClip(sprites[j][1] - cameraX + 3, sprites[j][2]
							- cameraY - 8, 18, 24);
					if (sprites[j][5] == 0) {
						graphics.drawImage(enemyImages[j1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 8, 20);
					} else if (sprites[j][5] == 1) {
						graphics.drawImage(enemyImages[j1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 32, 20);
					} else if (sprites[j][5] == 2) {
						graphics.drawImage(enemyImages[j1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 56, 20);
					} else if (sprites[j][5] == 3) {
						graphics.drawImage(enemyImages[j1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 80, 20);
					}
					graphics.setClip(sprites[j][1] - cameraX + 3, sprites[j][2]
							- cameraY - 8, 18, 28);
					graphics.drawImage(bombImage, sprites[j][1] - cameraX,
							sprites[j][2] - cameraY - 8, 20);
				} else if (sprites[j][13] == 2) {
					graphics.setClip(sprites[j][1] - cameraX + 3, sprites[j][2]
							- cameraY - 8, 18, 28);
					graphics.drawImage(bombImage, sprites[j][1] - cameraX - 22,
							sprites[j][2] - cameraY - 8, 20);
				} else if (sprites[j][13] >= 3) {
					graphics.setClip(sprites[j][1] - cameraX + 3, sprites[j][2]
							- cameraY - 8, 18, 28);
					graphics.drawImage(bombImage, sprites[j][1] - cameraX - 44,
							sprites[j][2] - cameraY - 8, 20);
				}
			}
		}

	}

	/**
	 * Uses the same frame choice as drawEnemiesFront with 16-pixel-tall clips. paint calls it
	 * after the walls, so only the upper part of each enemy is drawn over them.
	 */
	public void drawEnemiesBack(Graphics graphics) {
		int i = 0;
		if (animCounter % 2 == 0) {
			i = 1;
		}
		for (int j = 0; j < enemyCount; j++) {
			if (sprites[j][1] + tileW < cameraX || sprites[j][1] > cameraX
					+ screenWidth || sprites[j][2] + tileH < cameraY
					|| sprites[j][2] > cameraY + screenHeight) {
				continue;
			}
			if (sprites[j][4] == 1) {
				int l = sprites[j][0] - 1;
				if (sprites[j][0] == 1) {
					graphics.setClip(sprites[j][1] - cameraX + 3, sprites[j][2]
							- cameraY - 8, 18, 16);
					if (sprites[j][5] == 0) {
						graphics.drawImage(enemyImages[l], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 8, 20);
					} else if (sprites[j][5] == 1) {
						graphics.drawImage(enemyImages[l], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 32, 20);
					} else if (sprites[j][5] == 2) {
						graphics.drawImage(enemyImages[l], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 56, 20);
					} else if (sprites[j][5] == 3) {
						graphics.drawImage(enemyImages[l], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 80, 20);
					}
				} else if (sprites[j][0] == 2) {
					graphics.setClip(sprites[j][1] - cameraX + 4, sprites[j][2]
							- cameraY - 8, 16, 16);
					if (sprites[j][5] == 0) {
						graphics.drawImage(enemyImages[l], sprites[j][1]
								- cameraX + 4, sprites[j][2] - cameraY - 8 + i, 20);
					} else if (sprites[j][5] == 1) {
						graphics.drawImage(enemyImages[l], sprites[j][1]
								- cameraX - 12, sprites[j][2] - cameraY - 8
								+ i, 20);
					} else if (sprites[j][5] == 2) {
						graphics.drawImage(enemyImages[l], sprites[j][1]
								- cameraX + 4, sprites[j][2] - cameraY - 32
								+ i, 20);
					} else if (sprites[j][5] == 3) {
						graphics.drawImage(enemyImages[l], sprites[j][1]
								- cameraX - 12, sprites[j][2] - cameraY - 32
								+ i, 20);
					}
					if (sprites[j][14] == 1) {
						if (sprites[j][15] % 2 == 0) {
							graphics.setClip(sprites[j][1] - cameraX + 3,
									sprites[j][2] - cameraY - 8 + i, 22, 16);
							graphics.drawImage(bombImage2,
									sprites[j][1] - cameraX + 3,
									sprites[j][2] - cameraY - 8 + i, 20);
						} else {
							graphics.setClip(sprites[j][1] - cameraX + 3,
									sprites[j][2] - cameraY - 8 + i, 22, 16);
							graphics.drawImage(bombImage2,
									sprites[j][1] - cameraX - 19,
									sprites[j][2] - cameraY - 8 + i, 20);
						}
					}
				} else if (sprites[j][0] == 3) {
					graphics.setClip(sprites[j][1] - cameraX + 1, sprites[j][2]
							- cameraY - 8, 22, 16);
					if (i == 2) {
						graphics.setClip(sprites[j][1] - cameraX + 1, sprites[j][2]
								- cameraY - 6, 22, 16);
						graphics.drawImage(enemyImages[l], sprites[j][1]
								- cameraX + 1, sprites[j][2] - cameraY - 6, 20);
					} else {
						graphics.setClip(sprites[j][1] - cameraX + 1, sprites[j][2]
								- cameraY - 5, 22, 16);
						graphics.drawImage(enemyImages[l], sprites[j][1]
								- cameraX + 1, sprites[j][2] - cameraY - 5, 20);
					}
					if (sprites[j][14] == 1) {
						if (sprites[j][15] % 2 == 0) {
							graphics.setClip(sprites[j][1] - cameraX + 3,
									sprites[j][2] - cameraY - 8, 22, 16);
							graphics.drawImage(bombImage2,
									sprites[j][1] - cameraX + 3,
									sprites[j][2] - cameraY - 8, 20);
						} else {
							graphics.setClip(sprites[j][1] - cameraX + 3,
									sprites[j][2] - cameraY - 8, 22, 16);
							graphics.drawImage(bombImage2,
									sprites[j][1] - cameraX - 19,
									sprites[j][2] - cameraY - 8, 20);
						}
					}
				} else if (sprites[j][0] == 4) {
					graphics.setClip(sprites[j][1] - cameraX + 1, sprites[j][2]
							- cameraY - 8, 16, 16);
					graphics.drawImage(enemyImages[l], sprites[j][1] - cameraX
							+ 1, sprites[j][2] - cameraY - 8, 20);
				}
			} else if (sprites[j][4] == 2) {
				int i1 = sprites[j][0] - 1;
				if (sprites[j][0] == 1) {
					graphics.setClip(sprites[j][1] - cameraX + 3, sprites[j][2]
							- cameraY - 8 + sprites[j][13] * 7, 18, 16 - sprites[j][13] * 7);
					if (sprites[j][5] == 0) {
						graphics.drawImage(enemyImages[i1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 8
								+ sprites[j][13] * 7, 20);
					} else if (sprites[j][5] == 1) {
						graphics.drawImage(enemyImages[i1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 32
								+ sprites[j][13] * 7, 20);
					} else if (sprites[j][5] == 2) {
						graphics.drawImage(enemyImages[i1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 56
								+ sprites[j][13] * 7, 20);
					} else if (sprites[j][5] == 3) {
						graphics.drawImage(enemyImages[i1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 80
								+ sprites[j][13] * 7, 20);
					}
				} else if (sprites[j][0] == 2) {
					graphics.setClip(sprites[j][1] - cameraX + 3, sprites[j][2]
							- cameraY - 8 + sprites[j][13] * 7, 18, 16 - sprites[j][13] * 7);
					if (sprites[j][5] == 0) {
						graphics.drawImage(enemyImages[i1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 8
								+ sprites[j][13] * 7, 20);
					} else if (sprites[j][5] == 1) {
						graphics.drawImage(enemyImages[i1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 32
								+ sprites[j][13] * 7, 20);
					} else if (sprites[j][5] == 2) {
						graphics.drawImage(enemyImages[i1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 56
								+ sprites[j][13] * 7, 20);
					} else if (sprites[j][5] == 3) {
						graphics.drawImage(enemyImages[i1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 80
								+ sprites[j][13] * 7, 20);
					}
				} else if (sprites[j][0] == 3) {
					graphics.setClip(sprites[j][1] - cameraX + 3, sprites[j][2]
							- cameraY - 8 + sprites[j][13] * 7, 18, 16 - sprites[j][13] * 7);
					if (sprites[j][5] == 0) {
						graphics.drawImage(enemyImages[i1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 8
							+ sprites[j][13] * 7, 20);
					} else if (sprites[j][5] == 1) {
						graphics.drawImage(enemyImages[i1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 32
							+ sprites[j][13] * 7, 20);
					} else if (sprites[j][5] == 2) {
						graphics.drawImage(enemyImages[i1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 56
								+ sprites[j][13] * 7, 20);
					} else if (sprites[j][5] == 3) {
						graphics.drawImage(enemyImages[i1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 80
								+ sprites[j][13] * 7, 20);
					}
				}
			} else if (sprites[j][4] == 4) {
				int j1 = sprites[j][0] - 1;
				if (sprites[j][13] == 1) {
					graphics.setClip(sprites[j][1] - cameraX + 3, sprites[j][2]
							- cameraY - 8, 18, 16);
					if (sprites[j][5] == 0) {
						graphics.drawImage(enemyImages[j1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 8, 20);
					} else if (sprites[j][5] == 1) {
						graphics.drawImage(enemyImages[j1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 32, 20);
					} else if (sprites[j][5] == 2) {
						graphics.drawImage(enemyImages[j1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 56, 20);
					} else if (sprites[j][5] == 3) {
						graphics.drawImage(enemyImages[j1], sprites[j][1]
								- cameraX + 3, sprites[j][2] - cameraY - 80, 20);
					}
					graphics.setClip(sprites[j][1] - cameraX + 3, sprites[j][2]
							- cameraY - 8, 18, 16);
					graphics.drawImage(bombImage, sprites[j][1] - cameraX,
							sprites[j][2] - cameraY - 8, 20);
				} else if (sprites[j][13] == 2) {
					graphics.setClip(sprites[j][1] - cameraX + 3, sprites[j][2]
							- cameraY - 8, 18, 16);
					graphics.drawImage(bombImage, sprites[j][1] - cameraX - 22,
							sprites[j][2] - cameraY - 8, 20);
				} else if (sprites[j][13] >= 3) {
					graphics.setClip(sprites[j][1] - cameraX + 3, sprites[j][2]
							- cameraY - 8, 18, 16);
					graphics.drawImage(bombImage, sprites[j][1] - cameraX - 44,
							sprites[j][2] - cameraY - 8, 20);
				}
			}
		}

	}

	/**
	 * mapEvents is indexed [row][column], and pixelX and pixelY are not read. Returns the event
	 * code for 1, 2, 3, 4 and 6, and returns 0 for an empty cell or a pickup. Pickups 7, 8 and 9
	 * are taken only by unitType 0, the robot. A switch (4) acts for any unitType except 4.
	 */
	public int checkTile(int col, int row, int pixelX, int pixelY, int unitType) {
		int event = 0;
		// mapEvents is indexed [row][column]; a value of 0 or less means an empty cell, and the
		// result is 0.
		if (mapEvents[row][col] <= 0) {
			return event;
		}
		if (mapEvents[row][col] == 1) {
			event = 1;
		} else if (mapEvents[row][col] == 2) {
			event = 2;
		} else if (mapEvents[row][col] == 3) {
			event = 3;
		} else if (mapEvents[row][col] == 4) {
			if (unitType != 4) {
				event = 4;
				// a switch toggles every gate
				for (int i = 0; i < itemCount; i++) {
					if (items[i][0] != 6) {
						continue;
					}
					if (items[i][3] == 0) {
						items[i][3] = 1;
					} else if (items[i][3] == 1) {
						items[i][3] = 0;
					}
				}

				if (bonus4Level == 1) {
					bonus4Level = 2;
				} else if (bonus4Level == 2) {
					bonus4Level = 1;
				}
			}
		} else if (mapEvents[row][col] == 6) {
			event = 6;
		} else if (mapEvents[row][col] == 7 && unitType == 0) {
			sound.playClick();
			// Energy rises only while below the cap, then is clamped: 80 plus 50 with a cap of 100
			// ends at 100. Clearing the event afterwards means each pickup can be taken once.
			if (energy < energyCap) {
				energy += 50;
			}
			if (energy > energyCap) {
				energy = energyCap;
			}
			mapEvents[row][col] = 0;
		} else if (mapEvents[row][col] == 8 && unitType == 0) {
			sound.playClick();
			if (energy < energyCap) {
				energy += 25;
			}
			if (energy > energyCap) {
				energy = energyCap;
			}
			mapEvents[row][col] = 0;
		} else if (mapEvents[row][col] == 9 && unitType == 0) {
			sound.playClick();
			// This pickup raises bonusReady, which shows the icon in the status panels, and resets
			// blinkCounter and bonusTimer.
			bonusReady = true;
			blinkCounter = 0;
			bonusTimer = 2;
			mapEvents[row][col] = 0;
		}
		return event;
	}

	/**
	 * Plays the fire sound and sets gameOver; paint then draws the failure screen.
	 */
	public void failMission() {
		sound.playFire();
		gameOver = true;
	}

	/**
	 * The eleven single images load in one try block, so a failure skips those after it. Slot 0 of
	 * projectileImages is left empty because tile codes run 1 to 4, bonusImages leaves slots 0 and
	 * 5 empty, and enemyImages is indexed by type - 1.
	 */
	public void loadImages() {
		try {
			background = Image.createImage("/icon/bg0.png");
			playerImage = Image.createImage("/icon/man.png");
			playerImage2 = Image.createImage("/icon/man2.png");
			otherImage = Image.createImage("/icon/other.png");
			bombImage = Image.createImage("/icon/bmanbomb.png");
			bombImage2 = Image.createImage("/icon/bmanbomb2.png");
			digitImage = Image.createImage("/icon/digi.png");
			statBar1 = Image.createImage("/icon/stat1.png");
			statBar2 = Image.createImage("/icon/stat2.png");
			badmanImage5a = Image.createImage("/icon/badman5a.png");
			badmanImage5b = Image.createImage("/icon/badman5b.png");
		} catch (Exception exception) {
		}
		projectileImages = new Image[5];
		bonusImages = new Image[7];
		enemyImages = new Image[4];
		try {
			for (int i = 1; i < 5; i++) {
				projectileImages[i] = Image.createImage("/icon/pic_" + i
						+ ".png");
			}

			for (int i = 1; i < 7; i++) {
				if (i != 5) {
					bonusImages[i] = Image.createImage("/icon/pic2_" + i
							+ ".png");
				}
			}

			for (int i = 0; i < 4; i++) {
				enemyImages[i] = Image.createImage("/icon/badman" + i + ".png");
			}

		} catch (Exception exception) {
		}
	}

	/**
	 * Drops every gameplay image. paint calls this when entering the intro or menu, and treats a
	 * null playerImage as the signal to call loadImages again.
	 */
	public void releaseImages() {
		background = null;
		playerImage = null;
		playerImage2 = null;
		otherImage = null;
		projectileImages = null;
		bonusImages = null;
		enemyImages = null;
		bombImage = null;
		bombImage2 = null;
		digitImage = null;
		statBar1 = null;
		statBar2 = null;
		badmanImage5a = null;
		badmanImage5b = null;
	}

	/**
	 * Loads only the background, for screens drawn before loadImages has run.
	 */
	public void loadBackground() {
		try {
			background = Image.createImage("/icon/bg0.png");
		} catch (Exception exception) {
		}
	}

	/**
	 * Moves the camera to 0, 0 and sets hasSave to 1, which the menu's -7 resume needs, and
	 * levelIndex to 2, which the panels show as 3.
	 */
	public void resetLevelState() {
		cameraX = 0;
		cameraY = 0;
		bonusOn = false;
		ticksSince = 0;
		hasSave = 1;
		levelIndex = 2;
		resetPlayer();
	}

	/**
	 * loadLevel sets mapRows, mapCols and enemyCount before the pixel size and sprites are sized
	 * from them. initSprites must run after that. moveBound* end equal to the new size, with the
	 * height plus 40: a 20 x 15 map gives 480 and 280.
	 */
	public void startLevel() {
		clearBonusItems();
		String s = String.valueOf(currentLevel);
		loadLevel("/" + s + ".map");
		// The planner is built after loadLevel has replaced the map arrays.
		level = new PathPlanner(this);
		moveBoundWidth = mapPixelWidth;
		moveBoundHeight = mapPixelHeight + 40;
		mapPixelWidth = tileW * mapCols;
		mapPixelHeight = tileH * mapRows;
		// Sized from the enemyCount that loadLevel just counted.
		sprites = new int[enemyCount][20];
		initSprites();
		findSpawnPoints();
		moveBoundWidth = mapPixelWidth;
		moveBoundHeight = mapPixelHeight + 40;
		resetPlayer();
	}

	/**
	 * Compact panel at y 189. It draws the left badge, the levelIndex + 1 digits, a 104-pixel grey
	 * strip with a 1-pixel energy line energy pixels wide, and the pickup icon while bonusReady
	 * and bonusTimer are set.
	 */
	public void drawStatusBar(Graphics graphics) {
		int i = 80;
		graphics.setClip(0, 109 + i, 20, 19);
		graphics.drawImage(statBar1, 0, 109 + i, 20);
		graphics.setClip(21, 114 + i, 7, 8);
		graphics.drawImage(statBar2, 8, 114 + i, 20);
		graphics.setClip(0, 0, 176, 208);
		String s = String.valueOf(levelIndex + 1);
		for (int k = 0; k < s.length(); k++) {
			String s2 = s.substring(k, k + 1);
			// digitImage holds 0 to 9 side by side, 5 pixels each. A digit is drawn through a 5 x
			// 7 clip with the sheet moved left by digit * 5, so '3' puts the sheet 15 pixels left.
			// Scanning 0 to 9 finds the same digit that parseInt returns.
			for (int i1 = 0; i1 <= 9; i1++) {
				if (i1 == Integer.parseInt(s2)) {
					graphics.setClip(29 + k * 7, 114 + i, 5, 7);
					graphics.drawImage(digitImage, 29 + k * 7 - i1 * 5,
							114 + i, 20);
				}
			}

		}

		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0x666666);
		graphics.fillRect(20, 124 + i, 104, 4);
		graphics.setColor(0xff00);
		graphics.fillRect(22, 125 + i, energy, 1);
		if (bonusReady && bonusTimer > 0) {
			graphics.setClip(113, 110 + i, 15, 15);
			graphics.drawImage(otherImage, 113, 110 + i, 20);
		}
		if (bonusBlink && bonusTimer > 0 && blinkCounter % 2 == 0) {
			graphics.setClip(113, 110 + i, 15, 15);
			graphics.drawImage(otherImage, 113, 110 + i, 20);
		}
	}

	/**
	 * Full panel at y 189. It slides down by slideOffset - 5 for values 6 to 31, so at 31 it sits
	 * 26 pixels lower. It shows levelIndex + 1 at x 29, currentLevel at 53, enemyCount -
	 * inactiveCount at 81 and currentTime at 92 with 5-pixel spacing.
	 */
	public void drawHud(Graphics graphics) {
		int i = 80;
		int j;
		if (slideOffset > 5 && slideOffset <= 31) {
			j = slideOffset - 5;
		} else {
			j = 0;
		}
		graphics.setClip(0, 109 + j + i, 20, 19);
		graphics.drawImage(statBar1, 0, 109 + j + i, 20);
		graphics.setClip(21, 109 + j + i, 1, 19);
		graphics.drawImage(statBar1, 0, 109 + j + i, 20);
		graphics.setClip(22, 109 + j + i, 1, 19);
		graphics.drawImage(statBar1, 1, 109 + j + i, 20);
		graphics.setClip(122, 109 + j + i, 1, 19);
		graphics.drawImage(statBar1, 101, 109 + j + i, 20);
		graphics.setClip(123, 109 + j + i, 1, 19);
		graphics.drawImage(statBar1, 102, 109 + j + i, 20);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0xcccccc);
		graphics.fillRect(20, 110 + j + i, 108, 18);
		graphics.setColor(0x096705);
		graphics.fillRect(21, 123 + j + i, 102, 3);
		graphics.setColor(0x333333);
		graphics.fillRect(20, 126 + j + i, 106, 1);
		graphics.fillRect(126, 110 + j + i, 1, 17);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0x525552);
		graphics.fillRect(20, 111 + j + i, 106, 1);
		graphics.setColor(0xff00);
		// Energy 100 fills x 22 to 121, just inside the green strip that runs from x 21 to 122.
		graphics.fillRect(22, 124 + j + i, energy, 1);
		graphics.setClip(21, 114 + j + i, 7, 8);
		graphics.drawImage(statBar2, 8, 114 + j + i, 20);
		graphics.setClip(0, 0 + j + i, 176, 208);
		String s = String.valueOf(levelIndex + 1);
		for (int k = 0; k < s.length(); k++) {
			String s2 = s.substring(k, k + 1);
			for (int i1 = 0; i1 <= 9; i1++) {
				if (i1 == Integer.parseInt(s2)) {
					graphics.setClip(29 + k * 7, 114 + j + i, 5, 7);
					graphics.drawImage(digitImage, 29 + k * 7 - i1 * 5,
							114 + j + i, 20);
				}
			}

		}

		graphics.setClip(39, 114 + j + i, 13, 8);
		graphics.drawImage(statBar2, 39, 114 + j + i, 20);
		String s1 = String.valueOf(currentLevel);
		for (int l = 0; l < s1.length(); l++) {
			String s3 = s1.substring(l, l + 1);
			for (int j1 = 0; j1 <= 9; j1++) {
				if (j1 == Integer.parseInt(s3)) {
					graphics.setClip(53 + l * 7, 114 + j + i, 5, 7);
					graphics.drawImage(digitImage, 53 + l * 7 - j1 * 5,
							114 + j + i, 20);
				}
			}

		}

		graphics.setClip(63, 114 + j + i, 8, 8);
		graphics.drawImage(statBar2, 43, 114 + j + i, 20);
		graphics.setClip(73, 114 + j + i, 7, 8);
		graphics.drawImage(statBar2, 60, 114 + j + i, 20);
		String s4 = String.valueOf(enemyCount - inactiveCount);
		for (int i2 = 0; i2 < s4.length(); i2++) {
			String s5 = s4.substring(i2, i2 + 1);
			for (int k1 = 0; k1 <= 9; k1++) {
				if (k1 == Integer.parseInt(s5)) {
					graphics.setClip(81 + i2 * 7, 114 + j + i, 5, 7);
					graphics.drawImage(digitImage, 81 + i2 * 7 - k1 * 5,
							114 + j + i, 20);
				}
			}

		}

		String s6 = String.valueOf(currentTime);
		for (int j2 = 0; j2 < s6.length(); j2++) {
			String s7 = s6.substring(j2, j2 + 1);
			for (int l1 = 0; l1 <= 9; l1++) {
				if (l1 == Integer.parseInt(s7)) {
					graphics.setClip(92 + j2 * 5, 114 + j + i, 5, 7);
					graphics.drawImage(digitImage, 92 + j2 * 5 - l1 * 5,
							114 + j + i, 20);
				}
			}

		}

		if (bonusReady && bonusTimer > 0) {
			graphics.setClip(113, 110 + j + i, 15, 15);
			graphics.drawImage(otherImage, 113, 110 + j + i, 20);
		}
		if (bonusBlink && bonusTimer > 0 && blinkCounter % 2 == 0) {
			graphics.setClip(113, 110 + j + i, 15, 15);
			graphics.drawImage(otherImage, 113, 110 + j + i, 20);
		}
	}

	/**
	 * Draws the robot's own beam in blue (255) with a white core line. The strong shot is 5 pixels
	 * thick and the normal shot 3. Length is slot 2 of shotState in tiles: facing left with 3
	 * tiles it starts at posY - 49 and is 55 wide, ending at posY + 6.
	 */
	public void drawBeam(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		if (shotState[0] == 1) {
			if (player.state == 0) {
				if (shotState[1] == 1) {
					graphics.setColor(255);
					graphics.fillRect((player.posY + 23) - shotState[2] * tileW - cameraX,
							player.posX + 1 - cameraY + 1, tileW * shotState[2] - 17, 5);
					graphics.setColor(0xffffff);
					graphics.fillRect((player.posY + 23) - shotState[2] * tileW - cameraX,
							player.posX + 1 - cameraY + 3, tileW * shotState[2] - 17, 1);
				} else if (shotState[1] == 0) {
					graphics.setColor(255);
					graphics.fillRect((player.posY + 23) - shotState[2] * tileW - cameraX,
							player.posX + 1 - cameraY + 1, tileW * shotState[2] - 17, 3);
					graphics.setColor(0xffffff);
					graphics.fillRect((player.posY + 23) - shotState[2] * tileW - cameraX,
							player.posX + 1 - cameraY + 2, tileW * shotState[2] - 17, 1);
				}
			} else if (player.state == 1) {
				if (shotState[1] == 1) {
					graphics.setColor(255);
					graphics.fillRect(player.posY + 20 - cameraX, player.posX + 3
							- cameraY, tileW * shotState[2] - 18, 5);
					graphics.setColor(0xffffff);
					graphics.fillRect(player.posY + 20 - cameraX, (player.posX + 3)
							- cameraY + 2, tileW * shotState[2] - 18, 1);
				} else if (shotState[1] == 0) {
					graphics.setColor(255);
					graphics.fillRect(player.posY + 20 - cameraX, player.posX + 3
							- cameraY, tileW * shotState[2] - 18, 3);
					graphics.setColor(0xffffff);
					graphics.fillRect(player.posY + 20 - cameraX, (player.posX + 3)
							- cameraY + 1, tileW * shotState[2] - 18, 1);
				}
			} else if (player.state == 2) {
				if (shotState[1] == 1) {
					graphics.setColor(255);
					graphics.fillRect(player.posY + 10 - cameraX,
							(player.posX - shotState[2] * tileH) + 4 - cameraY,
							5, tileH * shotState[2]);
					graphics.setColor(0xffffff);
					graphics.fillRect(player.posY + 12 - cameraX,
							(player.posX - shotState[2] * tileH) + 4 - cameraY,
							1, tileH * shotState[2]);
				} else if (shotState[1] == 0) {
					graphics.setColor(255);
					graphics.fillRect(player.posY + 10 - cameraX,
							(player.posX - shotState[2] * tileH) + 4 - cameraY,
							3, tileH * shotState[2]);
					graphics.setColor(0xffffff);
					graphics.fillRect(player.posY + 11 - cameraX,
							(player.posX - shotState[2] * tileH) + 4 - cameraY,
							1, tileH * shotState[2]);
				}
			} else if (player.state == 3) {
				if (shotState[1] == 1) {
					graphics.setColor(255);
					graphics.fillRect(player.posY + 10 - cameraX, player.posX + 6
							- cameraY, 5, tileH * shotState[2] - 3);
					graphics.setColor(0xffffff);
					graphics.fillRect(player.posY + 12 - cameraX, player.posX + 6
							- cameraY, 1, tileH * shotState[2] - 3);
				} else if (shotState[1] == 0) {
					graphics.setColor(255);
					graphics.fillRect(player.posY + 10 - cameraX, player.posX + 6
							- cameraY, 3, tileH * shotState[2] - 3);
					graphics.setColor(0xffffff);
					graphics.fillRect(player.posY + 11 - cameraX, player.posX + 6
							- cameraY, 1, tileH * shotState[2] - 3);
				}
			}
		}
	}

	/**
	 * Draws only while a shot is live or bombPending is set. Slot 3 of bombState picks the
	 * 22-pixel frame.
	 */
	public void drawBombBlast(Graphics graphics) {
		if (shotState[0] == 1 || bombPending) {
			if (bombState[0] > 0) {
				graphics.setClip(bombState[1] * tileW - cameraX + 3, bombState[2]
						* tileH - cameraY, 18, 28);
				graphics.drawImage(bombImage, bombState[1] * tileW - cameraX
						- 22 * bombState[3] + 3, bombState[2] * tileH
						- cameraY, 20);
				if (bombState[0] == 4) {
					drawBombArea(graphics, bombState[1], bombState[2]);
				}
			}
		}
	}

	/**
	 * Draws the blast frame on the 3 x 3 cells around the centre. It skips column 0, row 0 and
	 * anything at or past the map's far edges.
	 */
	public void drawBombArea(Graphics graphics, int col, int row) {
		for (int x = col - 1; x <= col + 1; x++) {
			for (int y = row - 1; y <= row + 1; y++) {
				if (x == 0 || y == 0 || x >= mapCols || y >= mapRows) {
					continue;
				}
				graphics.setClip(x * tileW - cameraX, y * tileH - cameraY
						- 8, 22, 28);
				graphics.drawImage(bombImage, x * tileW - cameraX - bombState[3]
						* 22, y * tileH - cameraY - 8, 20);
			}
		}

	}

	/**
	 * An index of 0 becomes 4. The blast sits at column holeCol and row holeRow. It sinks 4
	 * pixels per sinkStep step as the clip shortens, so sinkStep 3 leaves 12 pixels visible.
	 */
	public void drawExplosion(Graphics graphics) {
		if (explosionIndex == 0) {
			explosionIndex = 4;
		}
		// Drawn only once the cursor is inactive and sinkStep is above 0. At sinkStep 6 the clip
		// height is 0, so nothing shows.
		if (!player.active && player.sinkStep > 0) {
			graphics.setClip(player.holeCol * tileW - cameraX, player.holeRow
					* tileH - cameraY - 8 + 4 * player.sinkStep, 24,
					24 - 4 * player.sinkStep);
			graphics.drawImage(projectileImages[explosionIndex], player.holeCol
					* tileW - cameraX, player.holeRow * tileH - cameraY - 8 + 4
					* player.sinkStep, 20);
		}
	}

	/**
	 * Draws the itemTable entries in state 2 as red 3-pixel lines with a white core, slot 5 tiles
	 * long, in their facing: 0 left, 1 right, 2 up, 3 down. Facing right with length 3 starts 20
	 * pixels into the cell and is 52 wide.
	 */
	public void drawDangerZones(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		for (int i = 0; i < itemTableCount; i++) {
			if (itemTable[i][3] != 2) {
				continue;
			}
			if (itemTable[i][4] == 0) {
				graphics.setColor(255 << 16);
				graphics.fillRect((itemTable[i][1] - itemTable[i][5] + 1) * tileW
						- cameraX - 1, itemTable[i][2] * tileH + 12 - cameraY, tileW
						* (itemTable[i][5] - 1) + 1, 3);
				graphics.setColor(0xffffff);
				graphics.fillRect((itemTable[i][1] - itemTable[i][5] + 1) * tileW
						- cameraX - 1, itemTable[i][2] * tileH + 13 - cameraY, tileW
						* (itemTable[i][5] - 1) + 1, 1);
			} else if (itemTable[i][4] == 1) {
				graphics.setColor(255 << 16);
				graphics.fillRect(itemTable[i][1] * tileW + 20 - cameraX,
						itemTable[i][2] * tileH + 12 - cameraY, tileW * itemTable[i][5]- 20, 3);
				graphics.setColor(0xffffff);
				graphics.fillRect(itemTable[i][1] * tileW + 20 - cameraX,
						itemTable[i][2] * tileH + 13 - cameraY,
						tileW * itemTable[i][5] - 20, 1);
			} else if (itemTable[i][4] == 2) {
				graphics.setColor(255 << 16);
				graphics.fillRect(itemTable[i][1] * tileW + 12 - cameraX,
						(itemTable[i][2] - itemTable[i][5] + 1) * tileH + 6 - cameraY,
						3, tileH * (itemTable[i][5] - 1));
				graphics.setColor(0xffffff);
				graphics.fillRect(itemTable[i][1] * tileW + 13 - cameraX,
						(itemTable[i][2] - itemTable[i][5] + 1) * tileH + 6 - cameraY,
						1, tileH * (itemTable[i][5] - 1));
			} else if (itemTable[i][4] == 3) {
				graphics.setColor(255 << 16);
				graphics.fillRect(itemTable[i][1] * tileW + 10 - cameraX,
						(itemTable[i][2] + 1) * tileH + 8 - cameraY, 3, tileH
						* (itemTable[i][5] - 1) - 7);
				graphics.setColor(0xffffff);
				graphics.fillRect(itemTable[i][1] * tileW + 11 - cameraX,
						(itemTable[i][2] + 1) * tileH + 8 - cameraY, 1, tileH
						* (itemTable[i][5] - 1) - 7);
			}
		}

	}

	/**
	 * For each enemy with slot 17 at 1 and slot 19 between 0 and 2, draws a red line with a white
	 * core, slot 18 pixels long, in the facing from slot 5. Facing 1 with slot 18 at 40 starts 20
	 * pixels right of the enemy and is 24 wide.
	 */
	public void drawHealthBars(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		for (int i = 0; i < enemyCount; i++) {
			if (sprites[i][17] != 1 || sprites[i][19] < 0 || sprites[i][19] >= 3) {
				continue;
			}
			if (sprites[i][5] == 0) {
				graphics.setColor(255 << 16);
				graphics.fillRect(sprites[i][1] - sprites[i][18] - cameraX + 8,
						sprites[i][2] + 3 - cameraY, sprites[i][18] - 4, 3);
				graphics.setColor(0xffffff);
				graphics.fillRect(sprites[i][1] - sprites[i][18] - cameraX + 8,
						sprites[i][2] + 4 - cameraY, sprites[i][18] - 4, 1);
			} else if (sprites[i][5] == 1) {
				graphics.setColor(255 << 16);
				graphics.fillRect(sprites[i][1] + 20 - cameraX, sprites[i][2] + 3
						- cameraY, sprites[i][18] - 16, 3);
				graphics.setColor(0xffffff);
				graphics.fillRect(sprites[i][1] + 20 - cameraX, sprites[i][2] + 4
						- cameraY, sprites[i][18] - 16, 1);
			} else if (sprites[i][5] == 2) {
				graphics.setColor(255 << 16);
				graphics.fillRect(sprites[i][1] + 11 - cameraX, (sprites[i][2] - sprites[i][18] + tileH)
						- cameraY - 4, 3, sprites[i][18]);
				graphics.setColor(0xffffff);
				graphics.fillRect(sprites[i][1] + 12 - cameraX, (sprites[i][2] - sprites[i][18] + tileH)
						- cameraY - 5, 1, sprites[i][18]);
			} else if (sprites[i][5] == 3) {
				graphics.setColor(255 << 16);
				graphics.fillRect(sprites[i][1] + 10 - cameraX, sprites[i][2] + tileH
						- cameraY, 3, sprites[i][18] - tileH);
				graphics.setColor(0xffffff);
				graphics.fillRect(sprites[i][1] + 11 - cameraX, sprites[i][2] + tileH
						- cameraY, 1, sprites[i][18] - tileH);
			}
		}

	}

	// An enemy reaching the player's cell blows the player up and takes a hit.
	public void hitPlayerAt(int col, int row, int spriteNum) {
		// col is compared with player.row and row with player.col; destroyCellAt compares them in
		// the same order. The shield blocks the hit. Types 1 and 4 are destroyed at once, while
		// types 2 and 3 lose one hit from slot 16 and are destroyed when it was already 1.
		if (player.enabled == 1 && !shielded && player.row == col && player.col == row) {
			player.enabled = 4;
			player.mode = 0;
			if (sprites[spriteNum][0] == 1 || sprites[spriteNum][0] == 4) {
				sprites[spriteNum][4] = 4;
			}
			if (sprites[spriteNum][0] == 2 || sprites[spriteNum][0] == 3) {
				if (sprites[spriteNum][16] >= 2) {
					sprites[spriteNum][16] = 1;
				} else {
					sprites[spriteNum][16] = 0;
					sprites[spriteNum][4] = 4;
				}
			}
		}
	}

	/**
	 * Once a living enemy is half a tile into a move (12 of 24 pixels in slot 9 horizontally, 8 of
	 * 16 in slot 10 vertically), it tests the next column (facings 0 and 1) or the next row (2 and
	 * 3) against the robot's cell.
	 */
	void updateEnemy(int i) {
		if (sprites[i][4] == 1) {
			if (sprites[i][5] == 0 || sprites[i][5] == 1) {
				if (sprites[i][9] >= tileW / 2) {
					hitPlayerAt(sprites[i][7] + 1, sprites[i][8], i);
				}
			} else if ((sprites[i][5] == 2 || sprites[i][5] == 3) && sprites[i][10] >= tileH / 2) {
				hitPlayerAt(sprites[i][7], sprites[i][8] + 1, i);
			}
		}
	}

	/**
	 * Puts the robot at cell 1, 1 (pixel x 24, y 16) facing right (state 1), alive (enabled 1),
	 * with the shield on, energy 100 and timer 0. It also clears every sink and hole field, so no
	 * old effect carries over.
	 */
	void resetPlayer() {
		player.posY = tileW;
		player.posX = tileH;
		player.row = 1;
		player.col = 1;
		player.rowOffset = 0;
		player.colOffset = 0;
		energy = 100;
		shielded = true;
		stepCount = 0;
		timer = 0;
		player.state = 1;
		player.enabled = 1;
		animFrame = 0;
		player.mode = 0;
		player.active = true;
		player.sinkStep = 0;
		player.sunkBlock = 0;
		player.sinking = 0;
		player.holeIndex = 0;
		player.holeCol = 0;
		player.holeRow = 0;
		player.flagF = 0;
		player.inputDir = 9;
	}

	/**
	 * Also resets the level timer and both fade counters, so the map fade and loading bands start
	 * again from 0.
	 */
	void restartLevel() {
		resetPlayer();
		currentTime = 0;
		fadeStep = 0;
		loadStep = 0;
	}

	/**
	 * Removes the first present itemTable entry at that cell. The break leaves any later entry on
	 * the same cell untouched.
	 */
	public void destroyCell(int row, int col) {
		for (int k = 0; k < itemTableCount; k++) {
			if (itemTable[k][3] > 0 && itemTable[k][1] == col && itemTable[k][2] == row) {
				itemTable[k][3] = 0;
				break;
			}
		}

	}

	/**
	 * Covers the 3 x 3 block around the centre, skipping cells outside the map, and passes each
	 * cell as column, row to destroyCellAt.
	 */
	public void explodeAt(int row, int col) {
		for (int k = col - 1; k <= col + 1; k++) {
			for (int l = row - 1; l <= row + 1; l++) {
				if (k < 0 || l < 0 || k >= mapCols || l >= mapRows) {
					continue;
				}
				destroyCellAt(k, l);
			}

		}

	}

	/**
	 * Destroys whatever is on one cell: the robot if alive there, every living enemy there, the
	 * tile unless its code is 2 or 3, and the first itemTable entry there.
	 */
	public void destroyCellAt(int col, int row) {
		if (player.row == col && player.col == row && player.enabled == 1) {
			player.enabled = 4;
			player.mode = 0;
		}
		for (int k = 0; k < enemyCount; k++) {
			if (sprites[k][4] == 1 && sprites[k][7] == col && sprites[k][8] == row) {
				sprites[k][4] = 4;
			}
		}

		if (mapTiles[row][col] != 2 && mapTiles[row][col] != 3) {
			mapTiles[row][col] = 0;
		}
		for (int l = 0; l < itemTableCount; l++) {
			if (itemTable[l][3] > 0 && itemTable[l][1] == col && itemTable[l][2] == row) {
				itemTable[l][3] = 0;
				break;
			}
		}

	}

	/**
	 * Splits on '\n' into messageLines after blanking all 60 entries. messageCount is the newline
	 * count plus 1, so "a\nb\n" gives 3 lines, the last one empty.
	 */
	public void setMessage(String s) {
		for (int i = 0; i < 60; i++) {
			messageLines[i] = "";
		}

		int j = 0;
		int k = s.length();
		for (int l = 0; l < k; l++) {
			if (s.charAt(l) == '\n') {
				j++;
				continue;
			}
			messageLines[j] = new StringBuffer()
					.append(messageLines[j]).append(s.charAt(l)).toString();
		}

		messageCount = j + 1;
	}

	/**
	 * Lines are 15 pixels apart, starting at y top. The caller sets the fill colour.
	 */
	public void drawMessage(int top, Graphics graphics) {
		// Fills the screen, less 10-pixel side margins, with the caller's colour, then switches to
		// 0xdbfb04 for the text.
		graphics.fillRect(10, 0, screenWidth - 20, screenHeight);
		graphics.setColor(0xdbfb04);
		for (int j = 0; j < messageCount; j++) {
			graphics.drawString(messageLines[j], 17, top + j * 15, 20);
		}

	}

	void loadScores() {
		// Record 9 holds the best-time list.
		recordKey = recordStore.lookup(9);
		if (recordKey != null && !recordKey.equals("")) {
			parseScores(recordKey);
		} else {
			recordKey = "null";
		}
	}

	/**
	 * Stores currentTime for this level if none is saved or the new time is no slower, then writes
	 * all levelCount times. With only level 1 at 45 the record is "45/0/0/0/0/0/0/0/0/". The first
	 * write appends; after that it saves over the record, and the reload updates recordKey.
	 */
	void saveScores() {
		if (levelTimes[currentLevel - 1] == 0) {
			levelTimes[currentLevel - 1] = currentTime;
		} else if (currentTime <= levelTimes[currentLevel - 1]) {
			levelTimes[currentLevel - 1] = currentTime;
		}
		String s = "";
		for (int i = 0; i < levelCount; i++) {
			s = s + String.valueOf(levelTimes[i]) + "/";
		}

		if (recordKey.equals("null")) {
			recordStore.append(9, s);
		} else {
			recordStore.save(9, s);
		}
		loadScores();
	}

	// Record format: level times separated by '/'.
	public void parseScores(String s) {
		int length = s.length();
		String field = "";
		int count = 0;
		int start = 0;
		int end = 0;
		for (int pos = 0; pos < length; pos++) {
			if (s.charAt(pos) != '/') {
				continue;
			}
			// The first field runs from index 0 to the first '/', and each later field from just
			// after the previous '/'. "45/0/" gives "45" and then "0". Text after the last '/' is
			// ignored, and levelTimes has room for 10 fields.
			if (end == 0) {
				end = pos;
			} else {
				start = end;
				end = pos;
			}
			if (count == 0) {
				field = s.substring(start, end);
			} else {
				field = s.substring(start + 1, end);
			}
			levelTimes[count] = Integer.parseInt(field);
			count++;
		}

		// If any of the nine levels has no time yet, the map selection goes back to task 0.
		for (int j1 = 0; j1 < 9; j1++) {
			if (levelTimes[j1] == 0) {
				selectedTask = 0;
				break;
			}
		}

	}

	/**
	 * Rebuilds the nine names and map node positions that loadLevel freed. Every node is shifted
	 * by 24 and 40, the same as the default menu offsets, so node 0 sits at 115, 80.
	 */
	void initMapData() {
		int i = 24;
		int j = 40;
		levelNames = new String[9];
		levelNames[0] = " \u592a \u7a7a \u6e2f";
		levelNames[1] = " \u72d9 \u51fb \u58d5";
		levelNames[2] = " \u5f00 \u9614 \u5730";
		levelNames[3] = " \u9694 \u79bb \u5ba4";
		levelNames[4] = " \u7535\u79bb\u752c\u9053";
		levelNames[5] = " \u901a\u8baf\u57fa\u5730";
		levelNames[6] = " \u6838\u603b\u63a7\u5ba4";
		levelNames[7] = " \u603b\u63a7\u4e8c\u5ba4";
		levelNames[8] = " \u805a\u53d8\u4e2d\u5fc3";
		taskPositions = new int[9][2];
		taskPositions[0][0] = 91 + i;
		taskPositions[0][1] = 40 + j;
		taskPositions[1][0] = 63 + i;
		taskPositions[1][1] = 28 + j;
		taskPositions[2][0] = 35 + i;
		taskPositions[2][1] = 39 + j;
		taskPositions[3][0] = 24 + i;
		taskPositions[3][1] = 67 + j;
		taskPositions[4][0] = 35 + i;
		taskPositions[4][1] = 95 + j;
		taskPositions[5][0] = 63 + i;
		taskPositions[5][1] = 106 + j;
		taskPositions[6][0] = 91 + i;
		taskPositions[6][1] = 95 + j;
		taskPositions[7][0] = 102 + i;
		taskPositions[7][1] = 67 + j;
		taskPositions[8][0] = 63 + i;
		taskPositions[8][1] = 67 + j;
	}

	/**
	 * Its exit is called by exitGame.
	 */
	Mars midlet;
	Cursor player;
	PathPlanner level;
	SaveStore recordStore;
	/**
	 * One row of 20 ints per enemy, in the slot layout set by initSprites.
	 */
	int sprites[][];
	byte spawnPoints[][] = new byte[4][3];
	/**
	 * Declared before bonuses, whose initializer reads it to size the array.
	 */
	byte bonusSlots = 2;
	byte bonuses[][] = new byte[bonusSlots][4];
	/**
	 * One row per event 1, 2 or 6 cell, filled by loadLevel.
	 */
	byte items[][];
	byte itemCount = 0;
	byte enemyCount = 0;
	byte inactiveCount = 0;
	byte bossIndex = 99;
	SoundPlayer sound = new SoundPlayer();
	/**
	 * Built with this canvas by a field initializer, before the constructor body runs; the
	 * constructor starts it only at the end.
	 */
	MissionThread gameThread = new MissionThread(this);
	Display display;
	Image monternetLogo;
	Image pauseIcon;
	Image mboxLogo;
	Image logoImage;
	Image titleBackground;
	Image background;
	Image playerImage;
	Image playerImage2;
	Image otherImage;
	Image bombImage;
	Image bombImage2;
	Image digitImage;
	Image demoImage;
	Image demoEndImage;
	Image statBar1;
	Image statBar2;
	Image badmanImage5a;
	Image badmanImage5b;
	Image projectileImages[];
	Image bonusImages[];
	Image enemyImages[];
	boolean active = true;
	boolean inMenu = false;
	boolean soundPending = true;
	boolean inGame = false;
	boolean gameOver = false;
	/**
	 * True while the level-select map is showing before play.
	 */
	boolean levelStart = true;
	boolean loading = false;
	boolean bonusOn = false;
	boolean keyHeld = false;
	boolean paintPending = false;
	/**
	 * The Blocked flags pick standing or moving robot frames; resetKeys clears them. keyReleased
	 * clears the Held flags.
	 */
	protected boolean upBlocked = false;
	protected boolean leftHeld = false;
	protected boolean downBlocked = false;
	protected boolean rightHeld = false;
	protected boolean leftBlocked = false;
	protected boolean upHeld = false;
	protected boolean rightBlocked = false;
	protected boolean downHeld = false;
	protected boolean fireHeld = false;
	protected boolean selectHeld = false;
	boolean shielded = true;
	/**
	 * Runs 0 to 3; drawPlayerAnimated wraps it at 4.
	 */
	byte animFrame = 0;
	byte drawFrame = 0;
	byte projectileIndex = 0;
	byte explosionIndex = 0;
	boolean projectileActive = false;
	boolean playerHit = false;
	boolean endScreenShown = false;
	int playerCol = 0;
	int playerRow = 0;
	/**
	 * Fixed shifts for menu and dialog elements; labels use twice these values.
	 */
	int offsetX = 24;
	int offsetY = 40;
	int labelY = 120;
	protected byte cache2[] = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	/**
	 * All four layers are indexed [row][column]. mapFlags is null once initSprites has copied it.
	 */
	protected byte[][] mapTiles;
	protected byte[][] mapEvents;
	protected byte[][] mapEnemies;
	protected byte[][] mapFlags;
	int mapCols = 0;
	int mapRows = 0;
	int halfCols = 0;
	int halfRows = 0;
	/**
	 * 0 is the logo sequence and 1 the story. 2 means the menu has been reached, which the select
	 * keys test for.
	 */
	byte screen = 0;
	byte introTimer = 0;
	byte menuSelection = 0;
	int fadeStep = 0;
	int loadStep = 0;
	int menuCooldown = 0;
	int failTimer = 0;
	int mapPixelWidth = 0;
	int mapPixelHeight = 0;
	int moveBoundWidth = 0;
	int moveBoundHeight = 0;
	int scrollMarginLeft = 84;
	int scrollMarginRight = 84;
	int scrollMarginTop = 98;
	int scrollMarginBottom = 98;
	int cameraX = 0;
	int cameraY = 0;
	/**
	 * Every conversion between cells and pixels uses 24 x 16 cells.
	 */
	int tileW = 24;
	int tileH = 16;
	/**
	 * 1-based, from 1 to levelCount; the map file name is this number.
	 */
	byte currentLevel = 1;
	byte levelCount = 9;
	byte energyMax = 50;
	byte menuState = 0;
	byte volumeLocked = 0;
	/**
	 * From 0 to 9, one lit bar per step.
	 */
	byte volume = 2;
	int hasSave = 0;
	int pendingExit = 0;
	int scrollOffset = 0;
	int animTick = 0;
	int animCounter = 0;
	int timer = 0;
	int stepCount = 0;
	int fadeWidth = 0;
	int ticksSince = 0;
	int levelIndex = 2;
	int lastX = 0;
	int screenWidth = 176;
	int screenHeight = 208;
	int pickupRange = 5;
	int tileSize = 8;
	/**
	 * Frame selectors for the bonus and item images; switches flip bonus4Level between 1 and 2.
	 */
	int bonus1Level = 1;
	int bonus3Level = 1;
	int bonus4Level = 1;
	int spareA = 0;
	int spareB = 0;
	int energyCap = 100;
	/**
	 * Also the width in pixels of the energy line in both panels.
	 */
	int energy = 100;
	byte laserCost = 50;
	byte bombCost = 25;
	int shotState[] = new int[6];
	int spriteW = 24;
	int spriteH = 16;
	/**
	 * One row of 7 ints per tile with code 5 or higher, in the layout set by loadLevel.
	 */
	int itemTable[][];
	int itemTableCount = 0;
	int bombState[] = new int[4];
	int emitterTick = 0;
	boolean bonusReady = false;
	boolean bonusBlink = false;
	byte blinkCounter = 0;
	byte bonusTimer = 2;
	boolean playerFlashing = false;
	byte bonusFrame = 0;
	boolean bombPending = false;
	String statusText = "";
	String messageLines[] = new String[60];
	int messageCount = 0;
	int spareD = 0;
	int taskPositions[][];
	String levelNames[];
	/**
	 * Ten slots, but only the first levelCount (9) are saved and read back.
	 */
	int levelTimes[] = {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	int currentTime = 0;
	String recordKey = "";
	/**
	 * From 0 to 8; levels load as selectedTask + 1.
	 */
	byte selectedTask = 0;
	byte gameOverTimer = 0;
	boolean showingResult = false;
	Font font;
	boolean recordLoaded = false;
	boolean showingDialog = false;
	byte dialogTimer = 0;
	String nextAreaName = "";
	byte slowMotion = 0;
	byte spareF = 0;
	/**
	 * Slides the full panel down for values 6 to 31.
	 */
	byte slideOffset = 0;
	int linesPerPage = 12;
}
