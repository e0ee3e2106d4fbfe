package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * A named record store holding one object in its first record.
 * Subclasses read and write their fields, and set their defaults.
 */
public abstract class RmsStore {

	/** Name of the record store. */
	private final String storeName;

	public RmsStore(String name) {
		storeName = name;
	}

	public abstract void load(DataInputStream stream) throws Exception;

	public abstract void save(DataOutputStream stream) throws Exception;

	public abstract void reset() throws Exception;

	/**
	 * Read record 1 into the fields, or set the defaults when the
	 * store is empty or cannot be read.
	 */
	public final synchronized void load() throws Exception {
		RecordStore store = null;
		byte[] data = null;
		try {
			store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() > 0) {
				data = store.getRecord(1);
			}
		} catch (Exception e) {
			System.out.println("load " + storeName + ": " + e);
		} finally {
			if (store != null) store.closeRecordStore();
		}
		if (data != null) {
			try {
				load(new DataInputStream(new ByteArrayInputStream(data)));
				return;
			} catch (Exception e) {
				System.out.println("read " + storeName + ": " + e);
			}
		}
		reset();
	}

	/** Write the fields back to record 1. */
	public final synchronized void save() {
		RecordStore store = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			save(new DataOutputStream(bytes));
			byte[] data = bytes.toByteArray();
			store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
		} catch (Exception e) {
			System.out.println("save " + storeName + ": " + e);
		} finally {
			try {
				if (store != null) store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}
}
