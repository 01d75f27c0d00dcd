/*
 * Draws a sliding-tile number game on a MIDP `Graphics` canvas and turns pointer events into menu
 * choices and board moves, choosing behaviour by the shared `App.state`. Screen positions live in
 * a world space where both axes run from -1 to 1 with y pointing up, and helpers convert between
 * that space and pixels. `paint` runs once per frame, advances a tick counter and timed
 * animations, and in play state calls `updateBoard` so each swipe plays out over several frames.
 * `handlePointer` records the press point, turns a drag into `game.swipeDir`, and acts on release;
 * both methods share selection, score and board state through the `Game` object.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
	private Game game;
	/**
	 * Counts painted frames across all states; it times the splash, drives the hint animations and
	 * gates play input, and is reset only on a restart from the game-over screen.
	 */
	private int ticks = 0;
	/**
	 * Starts at -2.0 and rises by 0.2 per menu frame; the background is drawn 0.45 above it, so it
	 * slides up into place, and resetting it to -2.0 replays that slide.
	 */
	float backgroundOffset = -2.0F;
	/**
	 * Vertical shift of every menu item; it falls from 2.0 by 0.2 per frame so the menu drops in
	 * from above.
	 */
	float offsetY = 2.0F;
	/**
	 * Slide passes made for the current swipe; it reaches `board.length` once the move is settled
	 * and the new tile is placed.
	 */
	int moveSteps = 0;
	private int spawnRow = 0;
	private int spawnCol = 0;
	/**
	 * Grows from 0.1 after each spawn until it reaches at least 1.
	 */
	private float spawnScale = 2.0F;
	/**
	 * Counts spawn events; its parity picks whether a new tile is 2 or 4.
	 */
	private int spawnCount;
	/**
	 * Decays toward 1.0 each end-screen frame; a fresh 5.0 marks a new heart being earned.
	 */
	float pulse = 5.0F;
	/**
	 * Heart tier on the end screen, 0 to 2; `stage + 1` hearts are drawn.
	 */
	int stage = 0;
	/**
	 * World-space press point; the drag delta is measured from it.
	 */
	private float touchStartX;
	private float touchStartY;
	/**
	 * Set when a slide moves a tile or a merge scores during the current swipe; a new tile spawns
	 * only if it is true.
	 */
	boolean boardChanged = false;

	GameScreen(Game game_) {
		this.game = game_;
	}

	// Convert screen pixels into canvas-space units (2.0 spans full width).
	private static float pixelToWorld(int px) {
		return px / App.width * 2.0F;
	}

	/**
	 * Centres the image on the world point, so callers give sprite centres rather than corners.
	 */
	private void drawSprite(Graphics g, Image img, float cx, float cy) {
		g.drawImage(img, worldToScreenX(cx), worldToScreenY(cy), Graphics.HCENTER | Graphics.VCENTER);
	}

	public final void paint(Graphics g) {
		this.ticks++;
		switch (App.state) {
		case 0:
			this.drawSprite(g, this.game.splashImage, 0.0F, 0.0F);
			// The splash stays for 51 frames, then the menu state takes over.
			if (this.ticks > 50) {
				App.state = 1;
			}
			return;
		case 1:
			this.drawSprite(g, this.game.background, 0.0F, this.backgroundOffset + 0.45F);
			this.drawSprite(g, this.game.menuBg, 0.0F, this.offsetY + 0.0F);
			this.drawSprite(g, this.game.itemTop, 0.0F, this.offsetY + -0.24F);
			this.drawSprite(g, this.game.itemMid, 0.0F, this.offsetY + -0.48F);
			this.drawSprite(g, this.game.itemBottom, 0.0F, this.offsetY + -0.72F);
			this.drawSprite(g, this.game.panel, -0.78F, this.offsetY + -0.9F);
			// Index 0 shows the sound-on icon and index 1 the sound-off icon.
			this.drawSprite(g, this.game.soundIcons[App.soundOn ? 0 : 1], 0.78F, this.offsetY + -0.9F);

			// `selected` values 1 to 4 map to menu rows 0 to 3, each 0.24 lower than the last.
			for (int i = 0; i < 4; ++i) {
				if (this.game.selected == i + 1) {
					this.drawSprite(g, this.game.cursorFrame, 0.0F, this.offsetY - (float) i * 0.24F);
				}
			}

			// Value 7 marks the left panel and value 8 marks the sound toggle, at the same x
			// positions used for their hit tests.
			switch (this.game.selected) {
			case 7:
				this.drawSprite(g, this.game.selectMark, -0.78F, this.offsetY + -0.9F);
				break;
			case 8:
				this.drawSprite(g, this.game.selectMark, 0.78F, this.offsetY + -0.9F);
				break;
			default:
				break;
			}

			// Slide the menu into place.
			if (this.offsetY > 0.0F) {
				this.offsetY -= 0.2F;
			}

			if (this.backgroundOffset < 0.0F) {
				this.backgroundOffset += 0.2F;
			}

			return;
		case 3:
			this.drawSprite(g, this.game.buttonLeftTop, -0.68F, 0.87F);
			this.drawSprite(g, this.game.hudLeft, 0.68F, 0.87F);
			this.drawSprite(g, this.game.hudCenter, 0.0F, 0.87F);
			this.drawSprite(g, this.game.hudBar, 0.115F, 0.544F);
			this.drawSprite(g, this.game.logo, 0.0F, -0.16F);
			// Label, number and bar all shift right by 0.066 per doubling of the top tile, scaled
			// by 1.685; for a top tile of 64, `log2` gives 5 and the shift is about 0.556.
			this.drawSprite(g, this.game.scoreLabel, -0.624F + (float) log2(this.game.maxTile) * 1.685F * 0.066F, 0.609F);

			// Highest tile value, drawn with the large digit set.
			float numberX = -0.724F + (float) log2(this.game.maxTile) * 1.685F * 0.066F;
			float largeGlyphWidth = pixelToWorld(this.game.largeDigits[0].getWidth()) * 0.8F;
			String maxText = "" + this.game.maxTile;
			for (int i = 0; i < maxText.length(); i++) {
				// Subtracting 48 turns the characters '0' to '9' into glyph indices 0 to 9.
				int digit = maxText.charAt(i) - 48;
				if (digit >= 0 && digit < this.game.smallDigits.length) {
					this.drawSprite(g, this.game.largeDigits[digit], numberX + (float) i * largeGlyphWidth, 0.609F);
				}
			}

			g.setColor(0, 255, 0);
			// The bar is 8 × 1.685 pixels wide per step of `log2`; for a top tile of 64 that is
			// (int)(8 × 5 × 1.685) = 67 pixels.
			g.fillRect(worldToScreenX(-0.604F), worldToScreenY(0.509F) - 6, (int) (8 * log2(this.game.maxTile) * 1.685F), 6);
			this.drawSprite(g, this.game.barFrame, -0.619F + (float) log2(this.game.maxTile) * 1.685F * 0.066F, 0.554F);
			if (App.state == 3) {
				this.drawSprite(g, this.game.buttonLeft, -0.65F, -0.9F);
				this.drawSprite(g, this.game.buttonRight, 0.65F, -0.9F);

				switch (this.game.selected) {
				case 1:
					this.drawSprite(g, this.game.buttonMark, -0.65F, -0.9F);
					break;
				case 2:
					this.drawSprite(g, this.game.buttonMark, 0.65F, -0.9F);
				}
			}

			this.drawNumber(g, this.game.score, -0.85F, 0.8F);
			this.drawNumber(g, this.game.bestScore, 0.49F, 0.8F);

			int y;
			int x;
			// Row 0 is drawn at the top and column 0 at the left, with steps of 0.329 across and
			// 0.239 down; for example, cell (x 3, y 2) is centred at (0.333, -0.149).
			for (y = 0; y < this.game.board.length; ++y) {
				for (x = 0; x < this.game.board[y].length; ++x) {
					if (this.game.board[y][x].value > 0) {
						// `log2` maps 2 to 0 and 4 to 1, so `tileImages[0]` is the image for a 2
						// tile; empty cells (value 0) are skipped.
						this.drawSprite(g, this.game.tileImages[log2(this.game.board[y][x].value)], -0.654F + (float) x * 0.329F, 0.329F - (float) y * 0.239F);
					}
				}
			}

			// Hints for the first two swipes: before the first, a pointer slides left from x 0.42
			// to -0.17 over a 60-frame cycle; before the second, it slides up from y -0.7 to
			// -0.11.
			if (this.game.swipes == 0) {
				this.drawSprite(g, this.game.tipA, 0.42F - (float) (this.ticks % 60) * 0.01F, -0.4F);
				this.drawSprite(g, this.game.tipB, 0.0F, -0.23F);
			}

			if (this.game.swipes == 1) {
				this.drawSprite(g, this.game.tipA, 0.3F, -0.7F + (float) (this.ticks % 60) * 0.01F);
				this.drawSprite(g, this.game.tipC, 0.0F, 0.0F);
			}

			// Advances any running move by one step per painted frame, so the slide is seen as
			// animation.
			this.updateBoard();
			return;
		case 4:
		case 9:
			this.drawButtons(g);
			return;
		case 7:
			this.drawResultScreen(g);
			return;
		case 8:
		case 11:
			// Counts frames spent on the end screen; the buttons and their input are timed by it.
			this.game.turns++;
			this.drawSprite(g, this.game.overlayA, 0.0F, 0.24F);
			if (App.state == 11) {
				this.drawSprite(g, this.game.overlayB, 0.0F, 0.689F);
			} else {
				this.drawSprite(g, this.game.overlayC, 0.0F, 0.689F);
			}

			this.drawSprite(g, this.game.overlayD, 0.0F, 0.469F);
			this.drawNumber(g, this.game.maxTile, 0.0F, 0.25F);

			// Draws `stage + 1` hearts, capped at 3.
			for (int i = 0; i < 3 && i <= this.stage; ++i) {
				this.drawSprite(g, this.game.heartIcons, -0.43F + (float) i * 0.43F, -0.105F);
			}

			// A new tier is granted only once the previous pulse has fully decayed; a top tile
			// above 128 earns the second heart, and one above 256 earns the third.
			if (this.pulse <= 1.0F) {
				if (this.game.maxTile > 128 && this.stage == 0) {
					++this.stage;
					this.pulse = 5.0F;
					this.game.playSound(4);
				} else if (this.game.maxTile > 256 && this.stage == 1) {
					++this.stage;
					this.pulse = 5.0F;
					this.game.playSound(4);
				}
			}

			// Starting at 5.0, multiplying by 0.8 drops it to about 0.84 after 8 frames, where it
			// is clamped to 1.0.
			if (this.pulse > 1.0F) {
				this.pulse *= 0.8F;
			} else {
				this.pulse = 1.0F;
			}

			this.drawSprite(g, this.game.icon, -0.279F, 0.089F);
			this.drawNumber(g, this.game.score, 0.0F, 0.085F);
			// The left button appears after 1 frame and the right after 10; selection marks
			// appear, and release is accepted, only after 40.
			if (this.game.turns > 40) {
				this.drawSprite(g, this.game.buttonLeft, -0.65F, -0.9F);
				this.drawSprite(g, this.game.buttonRight, 0.65F, -0.9F);

				switch (this.game.selected) {
				case 1:
					this.drawSprite(g, this.game.buttonMark, -0.65F, -0.9F);
					break;
				case 2:
					this.drawSprite(g, this.game.buttonMark, 0.65F, -0.9F);
				}

				return;
			} else {
				if (this.game.turns > 0) {
					this.drawSprite(g, this.game.buttonLeft, -0.65F, -0.9F);
				}

				if (this.game.turns > 9) {
					this.drawSprite(g, this.game.buttonRight, 0.65F, -0.9F);
				}

				return;
			}
		case 16:
			this.drawSprite(g, this.game.background, 0.0F, 0.654F);
			this.drawSprite(g, this.game.titleImage, 0.0F, -0.249F);
			this.drawNumber(g, this.game.bestScore, -0.05F, -0.249F);
			this.drawSprite(g, this.game.menuIcon, 0.779F, -0.929F);
			if (this.game.selected == 1) {
				this.drawSprite(g, this.game.selectedIcon, 0.779F, -0.929F);
			}
		case 100:
			return;
		default:
		}
	}

	/**
	 * As the code uses them, event type 0 is a press, 1 is a drag and 2 is a release. Every state
	 * recomputes `selected` from the pointer position before acting, so the highlight follows the
	 * finger and an action fires only if the release lands on a control. The method always returns
	 * true.
	 */
	public final boolean handlePointer(int eventType, int screenX, int screenY) {
		switch (App.state) {
		case 1:
			this.game.selected = 0;

			int i;
			for (i = 0; i < 4; ++i) {
				// Each row's box is the full menu background size; if boxes overlap, the higher
				// row wins because later matches overwrite `selected`.
				if (hitTest(worldToScreenX(0.0F), worldToScreenY(this.offsetY - (float) i * 0.24F), (float) this.game.menuBg.getWidth() * 0.5F,
						(float) this.game.menuBg.getHeight() * 0.5F, screenX, screenY, 5.0F)) {
					this.game.selected = i + 1;
				}
			}

			if (hitTest(worldToScreenX(-0.78F), worldToScreenY(this.offsetY - 0.9F), (float) this.game.panel.getWidth() * 0.4F, (float) this.game.panel.getHeight() * 0.4F,
					screenX, screenY, 5.0F)) {
				this.game.selected = 7;
			}

			if (hitTest(worldToScreenX(0.78F), worldToScreenY(this.offsetY - 0.9F), (float) this.game.panel.getWidth() * 0.4F, (float) this.game.panel.getHeight() * 0.4F,
					screenX, screenY, 5.0F)) {
				this.game.selected = 8;
			}

			// Actions run on release only. `selected` values 5 and 6 are never set by the hit
			// tests above.
			if (2 == eventType) {
				switch (this.game.selected) {
				case 1:
					this.game.newGame();
					App.state = 3;
					break;
				case 2:
					App.state = 7;
					break;
				case 3:
					App.state = 16;
					break;
				case 4:
					// Opens help and then leaves the switch through the shared `break`.
					this.game.openHelp();
				case 5:
				case 6:
				default:
					break;
				case 7:
					App.state = 9;
					break;
				case 8:
					// Clearing `selected` here keeps the menu in place instead of replaying its
					// slide-in below.
					App.soundOn = !App.soundOn;
					this.game.selected = 0;
				}

				// Leaving the menu resets both offsets, so the menu animates in again when it is
				// next shown.
				if (this.game.selected != 0) {
					this.backgroundOffset = -2.0F;
					this.offsetY = 2.0F;
					this.game.selected = 0;
				}
			}
			break;
		case 3:
			// Input is ignored for the first 20 frames after `ticks` is reset.
			if (this.ticks < 20) {
				break;
			}

			if (0 == eventType) {
				this.touchStartX = screenToWorldX(screenX);
				this.touchStartY = screenToWorldY(screenY);
				// A move that has not settled yet settles now, before its direction is cleared.
				while (this.game.swipeDir != 0 && this.moveSteps < this.game.board.length) {
					this.updateBoard();
				}

				// Clearing the direction on each press, together with the `swipeDir == 0` check on
				// drags, allows at most one swipe per touch.
				this.game.swipeDir = 0;
				if (hitTest(worldToScreenX(-0.65F), worldToScreenY(-0.9F), (float) this.game.buttonLeft.getWidth() * 0.4F, (float) this.game.buttonLeft.getHeight() * 0.4F, screenX, screenY, 5.0F)) {
					this.game.selected = 1;
				}

				if (hitTest(worldToScreenX(0.65F), worldToScreenY(-0.9F), (float) this.game.buttonLeft.getWidth() * 0.4F, (float) this.game.buttonLeft.getHeight() * 0.4F, screenX, screenY, 5.0F)) {
					this.game.selected = 2;
				}
			}

			float dy;
			float dx;
			// A drag counts as a swipe only while no button is held.
			if (1 == eventType && this.game.swipeDir == 0 && this.game.selected == 0) {
				dx = this.touchStartX - screenToWorldX(screenX);
				dy = this.touchStartY - screenToWorldY(screenY);
				// The larger axis decides the direction, and it must exceed 0.1 world units, which
				// is 5% of the screen width. Because `dx` is start minus current, a positive `dx`
				// means the finger moved left.
				if (Math.abs(dx) > Math.abs(dy)) {
					if (Math.abs(dx) > 0.1F) {
						if (dx > 0.1F) {
							// Tutorial gating: the first swipe is accepted only as a left move
							// (direction 1), and from the third swipe on, all four directions are
							// accepted.
							if (this.game.swipes == 0 || this.game.swipes > 1) {
								this.game.swipeDir = 1;
								++this.game.swipes;
							}
						} else if (this.game.swipes > 1) {
							++this.game.swipes;
							this.game.swipeDir = 2;
						}
					}
				} else if (Math.abs(dy) > 0.1F) {
					if (dy > 0.1F && this.game.swipes > 1) {
						++this.game.swipes;
						this.game.swipeDir = 3;
					} else if (this.game.swipes > 0) {
						this.game.swipeDir = 4;
						++this.game.swipes;
					}
				}

				if (this.game.swipeDir != 0) {
					this.boardChanged = false;
					// The board is tested before any tile slides; if no cell is empty and no
					// neighbours match, the game ends in state 8.
					if (!this.canMove()) {
						App.state = 8;
						this.game.playSound(2);
						this.game.playSound(4);
					} else {
						this.game.playSound(1);
					}

					// Zeroing `moveSteps` starts the slide that `paint` advances frame by frame.
					this.moveSteps = 0;
				}
			}

			// A button fires only if the release is still inside it, so sliding off the button
			// cancels the press.
			if (2 == eventType) {
				switch (this.game.selected) {
				case 1:
					if (hitTest(worldToScreenX(-0.65F), worldToScreenY(-0.9F), (float) this.game.buttonLeft.getWidth() * 0.4F, (float) this.game.buttonLeft.getHeight() * 0.4F,
							screenX, screenY, 5.0F)) {
						App.state = 1;
					}
					break;
				case 2:
					if (hitTest(worldToScreenX(0.65F), worldToScreenY(-0.9F), (float) this.game.buttonLeft.getWidth() * 0.4F, (float) this.game.buttonLeft.getHeight() * 0.4F,
							screenX, screenY, 5.0F)) {
						this.game.newGame();
					}
				}

				this.game.selected = 0;
			}
			break;
		case 4:
		case 9:
			this.game.selected = 0;
			// The close icon's box is sized from the menu background image, not from the icon.
			if (hitTest(worldToScreenX(0.72F), worldToScreenY(-0.88F), (float) this.game.menuBg.getWidth() * 0.4F, (float) this.game.menuBg.getHeight() * 0.4F, screenX, screenY, 5.0F)) {
				this.game.selected = 11;
			}

			// Buttons sit in a row at y -0.5, 0.44 apart starting at x -0.67, and map to
			// `selected` values 1 and up.
			for (i = 0; i < this.game.menuButtons.length; ++i) {
				if (hitTest(worldToScreenX(-0.67F + (float) i * 0.44F), worldToScreenY(-0.5F), (float) this.game.menuButtons[0].getWidth() * 0.4F,
						(float) this.game.menuButtons[0].getHeight() * 0.4F, screenX, screenY, 5.0F)) {
					this.game.selected = i + 1;
				}
			}

			if (2 == eventType) {
				switch (this.game.selected) {
				case 1:
					App.state = 7;
					break;
				case 2:
					this.game.openScores();
					break;
				case 3:
					this.game.openSettings();
					break;
				case 4:
					this.game.openAbout();
					break;
				case 11:
					App.state = 1;
					this.backgroundOffset = -2.0F;
					this.offsetY = 2.0F;
				}

				this.game.selected = 0;
			}
			break;
		case 7:
		case 16:
			this.game.selected = 0;
			if (hitTest(worldToScreenX(0.779F), worldToScreenY(-0.929F), (float) this.game.menuIcon.getWidth() * 0.5F, (float) this.game.menuIcon.getHeight() * 0.5F, screenX, screenY, 5.0F)) {
				this.game.selected = 1;
			}

			if (2 == eventType) {
				switch (this.game.selected) {
				case 1:
					App.state = 1;
					this.backgroundOffset = -2.0F;
					this.offsetY = 2.0F;
				}

				this.game.selected = 0;
			}
			break;
		case 8:
		case 11:
			this.game.selected = 0;
			if (hitTest(worldToScreenX(-0.65F), worldToScreenY(-0.9F), (float) this.game.buttonLeft.getWidth() * 0.4F, (float) this.game.buttonLeft.getHeight() * 0.4F, screenX, screenY, 5.0F)) {
				this.game.selected = 1;
			}

			if (hitTest(worldToScreenX(0.65F), worldToScreenY(-0.9F), (float) this.game.buttonLeft.getWidth() * 0.4F, (float) this.game.buttonLeft.getHeight() * 0.4F, screenX, screenY, 5.0F)) {
				this.game.selected = 2;
			}

			if (2 == eventType) {
				// Releases are ignored until the end screen has run 40 frames, the point at which
				// both buttons are shown.
				if (this.game.turns > 40) {
					switch (this.game.selected) {
					case 1:
						App.state = 1;
						break;
					case 2:
						this.game.newGame();
						App.state = 3;
						// Resetting `ticks` starts the 20-frame input delay of the play state.
						this.ticks = 0;
					}
				}

				this.game.selected = 0;
			}
		case 5:
		case 6:
		case 10:
		case 12:
		case 13:
		case 14:
		case 15:
		default:
			break;
		}

		// A click sound plays on any press that lands on a control.
		if (0 == eventType && this.game.selected != 0) {
			this.game.playSound(0);
		}

		return true;
	}

	/**
	 * States 4 and 9 share this layout; state 9 adds two extra images above the button row.
	 */
	private void drawButtons(Graphics g) {
		this.drawSprite(g, this.game.titleImage, 0.0F, 0.34F);
		if (App.state == 9) {
			this.drawSprite(g, this.game.pauseA, 0.0F, 0.71F);
			this.drawSprite(g, this.game.pauseB, 0.0F, 0.26F);
		}

		for (int i = 0; i < this.game.menuButtons.length; ++i) {
			this.drawSprite(g, this.game.menuButtons[i], -0.67F + (float) i * 0.44F, -0.5F);
			if (this.game.selected == i + 1) {
				this.drawSprite(g, this.game.selectMark, -0.67F + (float) i * 0.44F, -0.5F);
			}
		}

		this.drawSprite(g, this.game.menuIcon, 0.72F, -0.88F);
		if (this.game.selected == 11) {
			this.drawSprite(g, this.game.selectedIcon, 0.72F, -0.88F);
		}
	}

	/**
	 * For example, with a width of 240, pixel 180 maps to (0.75 - 0.5) × 2 = 0.5.
	 */
	private static float screenToWorldX(float px) {
		return (px / App.width - 0.5F) * 2.0F;
	}

	/**
	 * The -2 factor flips the axis, so the top pixel row maps to +1 and the bottom to -1.
	 */
	private static float screenToWorldY(float py) {
		return (py / App.height - 0.5F) * -2.0F;
	}

	/**
	 * Only the corner menu icon responds to input here, as `selected` value 1.
	 */
	private void drawResultScreen(Graphics g) {
		this.drawSprite(g, this.game.background, 0.0F, 0.654F);
		this.drawSprite(g, this.game.titleImage, 0.0F, -0.249F);
		this.drawSprite(g, this.game.extraA, 0.0F, 0.189F);
		this.drawSprite(g, this.game.extraB, 0.0F, -0.384F);
		this.drawSprite(g, this.game.menuIcon, 0.779F, -0.929F);
		if (this.game.selected == 1) {
			this.drawSprite(g, this.game.selectedIcon, 0.779F, -0.929F);
		}
	}

	/**
	 * Each merge adds the new tile value plus 10; merging two 8 tiles gives 16, so the score rises
	 * by 26. The best score is saved every time it is exceeded.
	 */
	private void addScore(int value) {
		this.game.score += value + 10;
		if (this.game.score > this.game.bestScore) {
			this.game.bestScore = this.game.score;
			this.game.database.save(this.game.bestScore, 0);
		}

		this.boardChanged = true;
	}

	/**
	 * Runs once per painted frame, and on a press until the move settles, and moves tiles by at
	 * most one cell per run. moveSteps counts the slide passes. At board.length - 1 (3 on a 4-row
	 * board) a merge pass runs. Any merge resets moveSteps to 0, so gaps left by merged cells are
	 * closed over later runs.
	 */
	private void updateBoard() {
		int zeros;
		int z;
		int x;
		int y;
		// Direction 1 moves tiles toward column 0. The ascending scan means a tile moved into cell
		// x leaves x+1 empty, so that tile cannot move again in the same pass.
		if (this.game.swipeDir == 1 && this.moveSteps < this.game.board.length - 1) {
			for (y = 0; y < this.game.board.length; ++y) {
				for (x = 0; x < this.game.board[y].length - 1; ++x) {
					if (this.game.board[y][x].value == 0 && this.game.board[y][x + 1].value != 0) {
						this.game.board[y][x].value = this.game.board[y][x + 1].value;
						this.game.board[y][x + 1].value = 0;
						this.boardChanged = true;
					}
				}
			}

			++this.moveSteps;
			// The merge pass pairs equal neighbours starting from the leading edge. The `merged`
			// flags stop a tile created this move from merging a second time.
			if (this.moveSteps == this.game.board.length - 1) {
				for (y = 0; y < this.game.board.length; ++y) {
					for (x = 0; x < this.game.board[y].length - 1; ++x) {
						if (this.game.board[y][x].value == this.game.board[y][x + 1].value && !this.game.board[y][x].merged && !this.game.board[y][x + 1].merged
								&& this.game.board[y][x].value != 0) {
							this.game.board[y][x].setValue(this.game.board[y][x].value * 2, true);
							this.addScore(this.game.board[y][x].value);
							this.game.board[y][x + 1].setValue(0, true);
							this.moveSteps = 0;
						}
					}
				}
			}
		}

		// Direction 2 mirrors direction 1 toward the last column, scanning from the right.
		if (this.game.swipeDir == 2 && this.moveSteps < this.game.board.length - 1) {
			for (y = 0; y < this.game.board.length; ++y) {
				for (x = this.game.board[y].length - 1; x > 0; --x) {
					if (this.game.board[y][x].value == 0 && this.game.board[y][x - 1].value != 0) {
						this.game.board[y][x].value = this.game.board[y][x - 1].value;
						this.game.board[y][x - 1].value = 0;
						this.boardChanged = true;
					}
				}
			}

			++this.moveSteps;
			if (this.moveSteps == this.game.board.length - 1) {
				for (y = 0; y < this.game.board.length; ++y) {
					for (x = this.game.board[y].length - 1; x > 0; --x) {
						if (this.game.board[y][x].value == this.game.board[y][x - 1].value && !this.game.board[y][x].merged && !this.game.board[y][x - 1].merged
								&& this.game.board[y][x].value != 0) {
							this.game.board[y][x].setValue(this.game.board[y][x].value * 2, true);
							this.addScore(this.game.board[y][x].value);
							this.game.board[y][x - 1].setValue(0, true);
							this.moveSteps = 0;
						}
					}
				}
			}
		}

		// Direction 3 moves tiles toward the last row, which is drawn at the bottom, scanning from
		// the bottom.
		if (this.game.swipeDir == 3 && this.moveSteps < this.game.board.length - 1) {
			for (y = this.game.board.length - 1; y > 0; --y) {
				for (x = 0; x < this.game.board[y].length; ++x) {
					if (this.game.board[y][x].value == 0 && this.game.board[y - 1][x].value != 0) {
						this.game.board[y][x].value = this.game.board[y - 1][x].value;
						this.game.board[y - 1][x].value = 0;
						this.boardChanged = true;
					}
				}
			}

			++this.moveSteps;
			if (this.moveSteps == this.game.board.length - 1) {
				for (y = this.game.board.length - 1; y > 0; --y) {
					for (x = 0; x < this.game.board[y].length; ++x) {
						if (this.game.board[y][x].value == this.game.board[y - 1][x].value && !this.game.board[y][x].merged
								&& !this.game.board[y - 1][x].merged && this.game.board[y][x].value != 0) {
							this.game.board[y][x].setValue(this.game.board[y][x].value * 2, true);
							this.addScore(this.game.board[y][x].value);
							this.game.board[y - 1][x].setValue(0, true);
							this.moveSteps = 0;
						}
					}
				}
			}
		}

		// Direction 4 moves tiles toward row 0, at the top, scanning from the top.
		if (this.game.swipeDir == 4 && this.moveSteps < this.game.board.length - 1) {
			for (y = 0; y < this.game.board.length - 1; ++y) {
				for (x = 0; x < this.game.board[y].length; ++x) {
					if (this.game.board[y][x].value == 0 && this.game.board[y + 1][x].value != 0) {
						this.game.board[y][x].value = this.game.board[y + 1][x].value;
						this.game.board[y + 1][x].value = 0;
						this.boardChanged = true;
					}
				}
			}

			++this.moveSteps;
			if (this.moveSteps == this.game.board.length - 1) {
				for (y = 0; y < this.game.board.length - 1; ++y) {
					for (x = 0; x < this.game.board[y].length; ++x) {
						if (this.game.board[y][x].value == this.game.board[y + 1][x].value && !this.game.board[y][x].merged
								&& !this.game.board[y + 1][x].merged && this.game.board[y][x].value != 0) {
							this.game.board[y][x].setValue(this.game.board[y][x].value * 2, true);
							this.addScore(this.game.board[y][x].value);
							this.game.board[y + 1][x].setValue(0, true);
							this.moveSteps = 0;
						}
					}
				}
			}
		}

		// Reached only after a merge pass that merged nothing. Raising `moveSteps` to
		// `board.length` makes this settle step run once and stops every direction block above
		// until the next swipe.
		if (this.moveSteps == this.game.board.length - 1) {
			++this.moveSteps;
			zeros = 0;

			for (x = 0; x < this.game.board.length; ++x) {
				for (y = 0; y < this.game.board[x].length; ++y) {
					if (this.game.maxTile < this.game.board[x][y].value) {
						this.game.maxTile = this.game.board[x][y].value;
					}

					// Flags are cleared once the move is settled, so the next move can merge these
					// tiles again.
					this.game.board[x][y].merged = false;
					if (this.game.board[x][y].value == 0) {
						++zeros;
					}
				}
			}

			// Picks the `z`-th empty cell in row-major order, with `x` reused as the count of
			// empty cells passed so far.
			if (zeros > 0) {
				z = App.random.nextInt(zeros);
				x = 0;

				for (y = 0; y < this.game.board.length; ++y) {
					for (int i = 0; i < this.game.board[y].length; ++i) {
						if (this.game.board[y][i].value == 0) {
							if (z == x) {
								++this.spawnCount;
								// A swipe that moved and merged nothing places no tile, but it
								// still advances `spawnCount`.
								if (this.boardChanged) {
									// After the first swipe, the new tile is always a 4 in the
									// top-left cell, not in the randomly chosen cell.
									if (this.game.swipes == 1) {
										this.spawnCol = 0;
										this.spawnRow = 0;
										this.game.board[this.spawnRow][this.spawnCol].value = 4;
										this.spawnScale = 0.1F;
									} else {
										// An even count spawns a 2 and an odd count spawns a 4, so
										// the two values alternate.
										this.game.board[y][i].value = this.spawnCount % 2 == 0 ? 2 : 4;
										this.spawnRow = y;
										this.spawnCol = i;
										this.spawnScale = 0.1F;
									}
								}

								// Setting `y` to 5 ends the outer loop as well, on a board of up
								// to five rows.
								y = 5;
								break;
							}

							++x;
						}
					}
				}
			}

			// A tile of 4096 or more switches to state 11, which shares the end screen with game
			// over but shows a different header.
			if (this.game.maxTile >= 4096) {
				App.state = 11;
				this.game.playSound(3);
			}
		}

		// From 0.1 the scale goes 0.19, 0.361, 0.686, 1.303, so it passes 1 after four runs.
		if (this.spawnScale < 1.0F) {
			this.spawnScale *= 1.9F;
		}

	}

	/**
	 * Returns true if any cell is empty or any horizontally or vertically adjacent pair holds
	 * equal values with neither flagged as merged. The four loops scan the pairs in each swipe
	 * direction; between them, every cell is checked for emptiness.
	 */
	final boolean canMove() {
		for (int i = 0; i < this.game.board.length; ++i) {
			// The fixed bound of 3 checks pairs up to columns 2 and 3.
			for (int j = 0; j < 3; ++j) {
				if (this.game.board[i][j].value == this.game.board[i][j + 1].value && !this.game.board[i][j].merged && !this.game.board[i][j + 1].merged
						|| this.game.board[i][j].value == 0) {
					return true;
				}
			}
		}

		int i;
		for (i = 0; i < this.game.board.length; ++i) {
			for (int j = this.game.board[i].length - 1; j > 0; --j) {
				if (this.game.board[i][j].value == this.game.board[i][j - 1].value && !this.game.board[i][j].merged && !this.game.board[i][j - 1].merged
						|| this.game.board[i][j].value == 0) {
					return true;
				}
			}
		}

		for (i = this.game.board.length - 1; i > 0; --i) {
			for (int j = 0; j < this.game.board[i].length; ++j) {
				if (this.game.board[i][j].value == this.game.board[i - 1][j].value && !this.game.board[i][j].merged && !this.game.board[i - 1][j].merged
						|| this.game.board[i][j].value == 0) {
					return true;
				}
			}
		}

		for (i = 0; i < this.game.board.length - 1; ++i) {
			for (int j = 0; j < this.game.board[i].length; ++j) {
				if (this.game.board[i][j].value == this.game.board[i + 1][j].value && !this.game.board[i][j].merged && !this.game.board[i + 1][j].merged
						|| this.game.board[i][j].value == 0) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns one less than the base-2 exponent: 2 gives 0, 4 gives 1 and 64 gives 5. Values that
	 * are not a power of two, or are below 2, give -1.
	 */
	private static int log2(int number) {
		int current = 1;

		for (int exponent = 0; exponent < number; ++exponent) {
			current *= 2;
			if (number == current) {
				return exponent;
			}
		}

		return -1;
	}

	/**
	 * Draws the digits left to right starting at `cx`, each advanced by 0.7 of a digit image's
	 * width in world units.
	 */
	private void drawNumber(Graphics g, int value, float cx, float cy) {
		float glyphWidth = pixelToWorld(this.game.smallDigits[0].getWidth()) * 0.7F;
		String text = "" + value;
		for (int i = 0; i < text.length(); i++) {
			// Characters outside '0' to '9', such as a leading '-', fail the range check and are
			// skipped.
			int digit = text.charAt(i) - 48;
			if (digit >= 0 && digit < this.game.smallDigits.length) {
				this.drawSprite(g, this.game.smallDigits[digit], cx + (float) i * glyphWidth, cy);
			}
		}
	}

	/**
	 * All arguments are in pixels: a point hits if it lies within the half-width and half-height
	 * plus `pad` of the centre on each axis. For example, a centre at 120 with half-width 30 and
	 * pad 5 accepts x from 85 to 155.
	 */
	private static boolean hitTest(float cx, float cy, float hw, float hh, float px, float py, float pad) {
		return Math.abs(px - cx) <= hw + pad && Math.abs(py - cy) <= hh + pad;
	}

	/**
	 * For example, with a width of 240, world x -0.65 maps to (int)(0.35 × 120) = 42.
	 */
	private static int worldToScreenX(float wx) {
		return (int) ((wx + 1.0F) * App.width / 2.0F);
	}

	/**
	 * The y axis is flipped so world +1 lands on pixel row 0; with a height of 320, world y -0.9
	 * maps to row 304.
	 */
	private static int worldToScreenY(float wy) {
		return (int) ((1.0F - wy) * App.height / 2.0F);
	}
}
