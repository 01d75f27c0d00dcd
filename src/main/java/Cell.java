/**
 * One square of the board: the value of its tile (0 when empty) and whether a merge made it during
 * the move under way.
 */
public final class Cell {
	int value = 0;
	/**
	 * False on every cell newGame makes.
	 */
	boolean merged = false;

	final void setValue(int value_, boolean merged_) {
		this.value = value_;
		this.merged = merged_;
	}
}
