/*
 * Plays the game through swipes and taps in the headless host, sometimes with a fixed random
 * source or a board filled by hand, and checks the board, score, best tile, swipe direction and
 * screen state after each move. Each test starts from the menu with a new game and waits for the
 * move to settle where the result depends on it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class PlayTest {
	/** Picks the last choice every time: the last empty cell, the last columns. */
	private static final Random LAST = new Random() {
		public int nextInt(int bound) {
			return bound - 1;
		}
	};

	private static Game newGame() throws Exception {
		Game game = Host.menu();
		Host.tap(0.0F, 0.0F);
		assertEquals(3, App.state);
		// Two recorded swipes, the count the tutorial test ends with, so the other tests begin
		// past it.
		game.swipes = 2;
		return game;
	}

	private static int[] row(Game game, int y) {
		int[] values = new int[4];
		for (int x = 0; x < 4; ++x) {
			values[x] = game.board[y][x].value;
		}
		return values;
	}

	/**
	 * Sets only the values; the merged flags stay as newGame left them.
	 */
	private static void fill(Game game, int[][] values) {
		for (int y = 0; y < 4; ++y) {
			for (int x = 0; x < 4; ++x) {
				game.board[y][x].value = values[y][x];
			}
		}
	}

	private static void swipeLeft() throws InterruptedException {
		Host.swipe(0.3F, 0.0F, -0.5F, 0.0F);
	}

	private static void waitForSettle(Game game) throws InterruptedException {
		Host.waitFor(() -> game.screen.moveSteps == 4);
	}

	@Test
	public void menuStartsANewGameWithTwoTilesOnTheBottomRow() throws Exception {
		Game game = newGame();
		int tiles = 0;
		for (int x = 0; x < 4; ++x) {
			tiles += game.board[3][x].value;
			for (int y = 0; y < 3; ++y) {
				assertEquals(0, game.board[y][x].value);
			}
		}
		assertEquals(4, tiles);
		assertEquals(0, game.score);
		assertEquals(2, game.maxTile);
	}

	@Test
	public void leftSwipeMergesAndTheNewTileStaysWhereItSpawned() throws Exception {
		App.random = LAST;
		Game game = newGame();
		assertArrayEquals(new int[] { 0, 0, 2, 2 }, row(game, 3));
		swipeLeft();
		// A press before the move has settled lets it settle first.
		Host.tap(0.0F, 0.0F);
		waitForSettle(game);
		Thread.sleep(300);
		assertEquals(14, game.score);
		assertEquals(4, game.maxTile);
		int[] bottom = row(game, 3);
		assertArrayEquals(new int[] { 4, 0, 0 }, new int[] { bottom[0], bottom[1], bottom[2] });
		assertTrue(bottom[3] != 0);
	}

	@Test
	public void tutorialTakesTheFirstSwipeOnlyToTheLeftAndTheSecondAsUp() throws Exception {
		Game game = newGame();
		game.swipes = 0;
		Host.swipe(-0.3F, 0.0F, 0.5F, 0.0F);
		Host.swipe(0.0F, 0.3F, 0.0F, -0.5F);
		assertEquals(0, game.swipes);
		swipeLeft();
		assertEquals(1, game.swipeDir);
		waitForSettle(game);
		assertEquals(4, game.board[0][0].value);
		Host.swipe(-0.3F, 0.0F, 0.5F, 0.0F);
		assertEquals(0, game.swipeDir);
		Host.swipe(0.0F, 0.3F, 0.0F, -0.5F);
		assertEquals(4, game.swipeDir);
		assertEquals(2, game.swipes);
	}

	private static Game endGame() throws Exception {
		Game game = newGame();
		// No two equal tiles touch in any row or column, so a left swipe moves nothing and no move
		// is left.
		fill(game, new int[][] { { 2, 4, 2, 4 }, { 4, 2, 4, 2 }, { 2, 4, 2, 4 }, { 4, 2, 4, 2 } });
		swipeLeft();
		assertEquals(8, App.state);
		return game;
	}

	@Test
	public void noMoveEndsTheGameAndItsButtonsWaitFortyFrames() throws Exception {
		Game game = endGame();
		Host.tap(-0.65F, -0.9F);
		assertEquals(8, App.state);
		Host.waitFor(() -> game.turns > 40);
		Host.tap(-0.65F, -0.9F);
		assertEquals(1, App.state);

		endGame();
		Host.waitFor(() -> game.turns > 40);
		Host.tap(0.65F, -0.9F);
		assertEquals(3, App.state);
		// Four is the sum of the two 2s a new game places; board[0][0] held 2 on the full board
		// and is empty again.
		assertEquals(4, row(game, 3)[0] + row(game, 3)[1] + row(game, 3)[2] + row(game, 3)[3]);
		assertEquals(0, game.board[0][0].value);
		// The new game takes no swipe in its first 20 frames.
		swipeLeft();
		assertEquals(0, game.swipeDir);
		Thread.sleep(1000);
		swipeLeft();
		assertEquals(1, game.swipeDir);
	}

	@Test
	public void a4096TileWins() throws Exception {
		Game game = newGame();
		// The merge of the two 2048s makes the first 4096, which the test expects to reach state
		// 11.
		fill(game, new int[][] { { 2048, 2048, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } });
		swipeLeft();
		Host.waitFor(() -> App.state == 11);
		assertEquals(4096, game.maxTile);
	}

	@Test
	public void inGameButtonsGoToTheMenuAndStartANewGame() throws Exception {
		Game game = newGame();
		Host.tap(-0.65F, -0.9F);
		assertEquals(1, App.state);

		newGame();
		// A score and a tile that the new game must clear.
		game.score = 50;
		game.board[0][0].value = 8;
		Host.tap(0.65F, -0.9F);
		assertEquals(3, App.state);
		assertEquals(0, game.score);
		assertEquals(0, game.board[0][0].value);
	}
}
