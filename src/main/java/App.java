import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The MIDlet that the host starts. It holds what GameScreen shares: the state that switches the
 * screens, the canvas size in pixels, the sound switch and the random source.
 */
public final class App extends MIDlet {
	static int state = 0;
	static float width;
	static float height;
	static boolean soundOn = true;
	static Random random = new Random();
	private Game game;

	protected final void startApp() throws MIDletStateChangeException {
		// Runs again each time the host resumes from a pause, so the game and its frame thread are
		// made only the first time.
		if (this.game == null) {
			try {
				this.game = new Game(this);
			} catch (IOException e) {
				throw new MIDletStateChangeException(e.toString());
			}

			// Read after the Game constructor has set full-screen mode, so the size is the full
			// canvas.
			width = this.game.getWidth();
			height = this.game.getHeight();
			new Thread(this.game).start();
		}

		Display.getDisplay(this).setCurrent(this.game);
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
		if (this.game != null) {
			// Ends the loop in Game.run after the frame it is in.
			this.game.running = false;
		}
	}
}
