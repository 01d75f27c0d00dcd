/*
 * Drives the menu through the headless host by tapping world positions: the sound icon, the second
 * and fourth rows, and the panel whose buttons open state 7, state 16, the settings list and the
 * About alert.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class MenuTest {
	/**
	 * Waits for an alert with the given title, dismisses it as the user would, and waits for the
	 * game canvas to be current again.
	 */
	private static void dismiss(String title) throws InterruptedException {
		Host.waitFor(() -> Host.display().getCurrent() instanceof Alert);
		Alert alert = (Alert) Host.display().getCurrent();
		assertEquals(title, alert.getTitle());
		Host.display().commandAction(Alert.DISMISS_COMMAND, alert);
		Host.waitFor(() -> Host.display().getCurrent() == Host.game);
	}

	@Test
	public void soundIconTurnsTheSoundOffAndOn() throws Exception {
		Host.menu();
		Host.tap(0.78F, -0.9F);
		assertEquals(false, App.soundOn);
		Host.tap(0.78F, -0.9F);
		assertEquals(true, App.soundOn);
	}

	@Test
	public void secondRowOpensItsScreenAndItsIconReturnsToTheMenu() throws Exception {
		Host.menu();
		Host.tap(0.0F, -0.24F);
		assertEquals(7, App.state);
		Host.tap(0.779F, -0.929F);
		assertEquals(1, App.state);
	}

	@Test
	public void fourthRowShowsTheHelp() throws Exception {
		Host.menu();
		Host.tap(0.0F, -0.72F);
		dismiss("Help");
	}

	@Test
	public void panelButtonsOpenTheirScreens() throws Exception {
		Host.menu();
		Host.tap(-0.78F, -0.9F);
		assertEquals(9, App.state);
		Host.tap(-0.67F, -0.5F);
		assertEquals(7, App.state);

		// Sets the state straight back to 9 to reopen the panel without tapping its button again.
		App.state = 9;
		Host.tap(-0.23F, -0.5F);
		assertEquals(16, App.state);

		App.state = 9;
		Host.tap(0.21F, -0.5F);
		Host.waitFor(() -> Host.display().getCurrent() instanceof List);
		List settings = (List) Host.display().getCurrent();
		assertEquals(true, settings.isSelected(0));
		settings.setSelectedIndex(0, false);
		// Game.commandAction ignores which command arrives, so a newly made OK command applies the
		// unticked Sound entry.
		Host.display().commandAction(new Command("OK", Command.OK, 1), settings);
		assertEquals(false, App.soundOn);
		Host.waitFor(() -> Host.display().getCurrent() == Host.game);

		Host.tap(0.65F, -0.5F);
		dismiss("About");
		Host.tap(0.72F, -0.88F);
		assertEquals(1, App.state);
	}
}
