/*
 * Starts the host and checks that the game opens in state 0 and reaches state 1 only after more
 * than a second.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppTest {
	@Test
	public void showsTheSplashThenTheMenu() throws Exception {
		Host.start();
		assertEquals(0, App.state);
		long shown = System.currentTimeMillis();
		Host.waitFor(() -> App.state == 1);
		// 50 frames at about 25 a second.
		assertTrue(System.currentTimeMillis() - shown > 1000);
	}
}
