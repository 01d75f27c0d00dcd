import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real App in MicroEmulator's headless host, once per JVM, and sends it pointer events
 * as the host does, at positions in GameScreen's world units.
 */
final class Host {
	static Game game;

	static Game start() throws Exception {
		if (game == null) {
			// The system class loader means the tests read the same App statics the MIDlet writes;
			// the device is 240 by 320 pixels.
			Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "App" });
			// Waits until startApp has made the canvas current.
			waitFor(() -> display().getCurrent() instanceof Game);
			game = (Game) display().getCurrent();
		}
		return game;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static App app() {
		return (App) MIDletBridge.getCurrentMIDlet();
	}

	/** Starts the game, goes to the menu and waits for it to finish sliding in. */
	static Game menu() throws Exception {
		start();
		// In the splash, state 0, the menu follows by itself; any other state jumps to the menu at
		// once.
		if (App.state != 0) {
			App.state = 1;
		}
		// The menu is ready to tap only after its slide-in offsets reach their resting values.
		waitFor(() -> App.state == 1 && game.screen.offsetY <= 0.0F && game.screen.backgroundOffset >= 0.0F);
		return game;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// Fails the test after 10 seconds instead of waiting forever.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	/** Waits until the host has handled every event sent so far. */
	static void flush() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// callSerially runs after the events already queued, so the count reaches zero once they
		// are handled.
		Display.getDisplay(app()).callSerially(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	static int x(float wx) {
		// World x from -1 to 1 spans the width: on 240 pixels, 0 maps to 120 and 0.5 to 180.
		return (int) ((wx + 1.0F) * App.width / 2.0F);
	}

	static int y(float wy) {
		// World y points up: on 320 pixels, 1 maps to 0, 0 to 160 and -0.5 to 240.
		return (int) ((1.0F - wy) * App.height / 2.0F);
	}

	static void tap(float wx, float wy) throws InterruptedException {
		display().pointerPressed(x(wx), y(wy));
		display().pointerReleased(x(wx), y(wy));
		flush();
	}

	/** A press at (wx, wy), a drag by (dx, dy) in two steps, and a release. */
	static void swipe(float wx, float wy, float dx, float dy) throws InterruptedException {
		display().pointerPressed(x(wx), y(wy));
		// Two drag events, so the screen sees movement before the release.
		display().pointerDragged(x(wx + dx / 2), y(wy + dy / 2));
		display().pointerDragged(x(wx + dx), y(wy + dy));
		display().pointerReleased(x(wx + dx), y(wy + dy));
		flush();
	}
}
