/*
 * Checks the best score's round trip through the record store, and that the menu's third row opens
 * state 16 until its icon is tapped.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DatabaseTest {
	@Test
	public void aRaisedBestScoreIsSavedAndReadAtTheNextStart() throws Exception {
		Game game = Host.menu();
		Host.tap(0.0F, 0.0F);
		game.swipes = 2;
		game.bestScore = 0;
		Host.swipe(0.3F, 0.0F, -0.5F, 0.0F);
		Host.waitFor(() -> game.screen.moveSteps == 4);
		assertEquals(14, game.bestScore);
		// A new Game loads bestScore in its constructor, so this reads the saved record.
		assertEquals(14, new Game(Host.app()).bestScore);
	}

	@Test
	public void thirdRowShowsTheBestScoreAndItsIconReturnsToTheMenu() throws Exception {
		Host.menu();
		Host.tap(0.0F, -0.48F);
		assertEquals(16, App.state);
		Host.tap(0.779F, -0.929F);
		assertEquals(1, App.state);
	}
}
