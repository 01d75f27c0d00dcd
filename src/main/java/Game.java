/*
 * Acts as the game's canvas and keeps its data: the field initializers load every image from the
 * JAR resources, so any missing file makes the constructor throw IOException, and they set up the
 * board, the scores and the GameScreen. run paints a frame about every 40 ms until running is
 * cleared, paint blanks the canvas and lets the screen draw, and each pointer callback goes to the
 * screen with a code for its kind. The open methods put alerts or the settings list on the App's
 * display and come back to this canvas.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * The game canvas: it holds the images, the board and the scores that GameScreen draws and
 * changes, hands it the pointer events and runs the frame loop, one paint a frame.
 */
public final class Game extends Canvas implements Runnable, CommandListener {
	Image splashImage = Image.createImage("/splashImage.png");
	Image background = Image.createImage("/background.png");
	Image menuBg = Image.createImage("/menuBg.png");
	Image itemTop = Image.createImage("/itemTop.png");
	Image itemMid = Image.createImage("/itemMid.png");
	Image itemBottom = Image.createImage("/itemBottom.png");
	Image panel = Image.createImage("/panel.png");
	Image cursorFrame = Image.createImage("/cursorFrame.png");
	Image selectMark = Image.createImage("/selectMark.png");
	Image buttonLeftTop = Image.createImage("/buttonLeftTop.png");
	Image hudLeft = Image.createImage("/hudLeft.png");
	Image hudCenter = Image.createImage("/hudCenter.png");
	Image hudBar = Image.createImage("/hudBar.png");
	Image logo = Image.createImage("/logo.png");
	Image scoreLabel = Image.createImage("/scoreLabel.png");
	Image barFrame = Image.createImage("/barFrame.png");
	Image buttonLeft = Image.createImage("/buttonLeft.png");
	Image buttonRight = Image.createImage("/buttonRight.png");
	Image buttonMark = Image.createImage("/buttonMark.png");
	Image tipA = Image.createImage("/tipA.png");
	Image tipB = Image.createImage("/tipB.png");
	Image tipC = Image.createImage("/tipC.png");
	Image overlayA = Image.createImage("/overlayA.png");
	Image overlayB = Image.createImage("/overlayB.png");
	Image overlayC = Image.createImage("/overlayC.png");
	Image overlayD = Image.createImage("/overlayD.png");
	Image heartIcons = Image.createImage("/heartIcons.png");
	Image icon = Image.createImage("/icon.png");
	Image titleImage = Image.createImage("/titleImage.png");
	Image menuIcon = Image.createImage("/menuIcon.png");
	Image selectedIcon = Image.createImage("/selectedIcon.png");
	Image pauseA = Image.createImage("/pauseA.png");
	Image pauseB = Image.createImage("/pauseB.png");
	Image extraA = Image.createImage("/extraA.png");
	Image extraB = Image.createImage("/extraB.png");
	// soundIcons: on, off. The digits are 0 to 9, and tileImages holds the tiles 2 to 4096.
	Image[] soundIcons = loadImages("soundIcons", 2);
	Image[] smallDigits = loadImages("smallDigits", 10);
	Image[] largeDigits = loadImages("largeDigits", 10);
	Image[] tileImages = loadImages("tileImages", 12);
	Image[] menuButtons = loadImages("menuButtons", 4);
	/**
	 * Indexed board[y][x], row first; row 3 is the bottom row that newGame fills. The cells stay
	 * null until the first newGame call creates them.
	 */
	Cell[][] board = new Cell[4][4];
	int score = 0;
	int bestScore;
	int maxTile = 2;
	int selected = 0;
	int swipes = 0;
	int swipeDir = 0;
	int turns = 0;
	Database database = new Database();
	boolean running = true;
	/**
	 * Field initializers run in order, so the screen is built after every image and the board
	 * exist, but before the constructor body sets app and loads bestScore.
	 */
	final GameScreen screen = new GameScreen(this);
	private App app;

	Game(App app_) throws IOException {
		this.app = app_;
		this.setFullScreenMode(true);
		this.bestScore = this.database.load(0);
	}

	/**
	 * Loads /name0.png up to /name(count-1).png; for example tileImages with 12 gives tileImages0
	 * to tileImages11. The first missing file ends the load with IOException.
	 */
	private static Image[] loadImages(String name, int count) throws IOException {
		Image[] images = new Image[count];
		for (int i = 0; i < count; ++i) {
			images[i] = Image.createImage("/" + name + i + ".png");
		}

		return images;
	}

	/**
	 * serviceRepaints waits until the queued paint is done, so each turn paints once, and the 40
	 * ms sleep keeps the loop at about 25 frames a second or fewer.
	 */
	public final void run() {
		while (this.running) {
			this.repaint();
			this.serviceRepaints();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
			}
		}
	}

	protected final void paint(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		this.screen.paint(g);
	}

	protected final void pointerPressed(int x, int y) {
		this.screen.handlePointer(0, x, y);
	}

	protected final void pointerDragged(int x, int y) {
		this.screen.handlePointer(1, x, y);
	}

	protected final void pointerReleased(int x, int y) {
		this.screen.handlePointer(2, x, y);
	}

	/**
	 * Empties the board and puts two 2s on two different cells of the bottom row.
	 */
	final void newGame() {
		for (int y = 0; y < this.board.length; ++y) {
			for (int x = 0; x < this.board[y].length; ++x) {
				this.board[y][x] = new Cell();
			}
		}

		int first = App.random.nextInt(4);
		this.board[3][first].value = 2;
		// Adding 1 to 3 to the first column, modulo 4, never lands on it again; with first 3 and a
		// draw of 2 the second tile goes to (3 + 1 + 2) % 4 = 2.
		this.board[3][(first + 1 + App.random.nextInt(3)) % 4].value = 2;
		this.score = 0;
		this.turns = 0;
		this.swipeDir = 0;
		this.maxTile = 2;
		this.screen.stage = 0;
		this.screen.pulse = 5.0F;
	}

	/**
	 * A short tone, a note of its own for each sound id, while the sound is on.
	 */
	final void playSound(int id) {
		if (App.soundOn) {
			try {
				// Manager.playTone takes a MIDI note, a length in ms and a volume of 0 to 100: id
				// 2 plays note 72 for 120 ms at 80. A MediaException only leaves that sound out.
				Manager.playTone(64 + id * 4, 120, 80);
			} catch (MediaException e) {
			}
		}
	}

	final void openHelp() {
		this.showAlert("Help", "Drag to slide all the tiles. Two equal tiles merge into their sum. A 4096 tile wins; the game ends when no move is left.");
	}

	final void openScores() {
		App.state = 16;
	}

	final void openSettings() {
		// A MULTIPLE list shows its one entry as a check box, ticked from soundOn; commandAction
		// reads it back when OK is chosen.
		List list = new List("Settings", List.MULTIPLE);
		list.append("Sound", null);
		list.setSelectedIndex(0, App.soundOn);
		list.addCommand(new Command("OK", Command.OK, 1));
		list.setCommandListener(this);
		Display.getDisplay(this.app).setCurrent(list);
	}

	final void openAbout() {
		this.showAlert("About", this.app.getAppProperty("MIDlet-Name") + " " + this.app.getAppProperty("MIDlet-Version"));
	}

	private void showAlert(String title, String text) {
		Alert alert = new Alert(title, text, null, AlertType.INFO);
		// FOREVER keeps the alert up until the user dismisses it; the display then returns to this
		// canvas.
		alert.setTimeout(Alert.FOREVER);
		Display.getDisplay(this.app).setCurrent(alert, this);
	}

	/**
	 * The settings' command: stores the Sound choice and returns to the game.
	 */
	public final void commandAction(Command command, Displayable list) {
		// The command is not checked: any command from the list stores the tick of entry 0, and
		// the cast expects the settings list, the one displayable openSettings gives this
		// listener.
		App.soundOn = ((List) list).isSelected(0);
		Display.getDisplay(this.app).setCurrent(this);
	}
}
