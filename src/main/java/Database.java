import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's saved numbers, one record store with a record per slot: slot 0 is the best score, in
 * record id 1.
 */
public final class Database {
	private static final String NAME = "game";

	final void save(int value, int slot) {
		// Saved as decimal text, the form load reads back with parseInt.
		byte[] data = ("" + value).getBytes();
		try {
			RecordStore store = RecordStore.openRecordStore(NAME, true);
			// Pads with "0" records until the slot's record exists; record ids start at 1, so slot
			// 2 is id 3.
			while (store.getNumRecords() <= slot) {
				store.addRecord(new byte[] { '0' }, 0, 1);
			}

			store.setRecord(slot + 1, data, 0, data.length);
			store.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}

	/**
	 * The value saved in the slot, or 0 while nothing is saved there.
	 */
	final int load(int slot) {
		int value = 0;
		try {
			RecordStore store = RecordStore.openRecordStore(NAME, true);
			if (store.getNumRecords() > slot) {
				value = Integer.parseInt(new String(store.getRecord(slot + 1)));
			}

			store.closeRecordStore();
		} catch (RecordStoreException e) {
		}

		return value;
	}
}
