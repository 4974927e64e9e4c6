package engineBase.io;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * A record store after J2ME's: numbered byte records under a store name, kept as one file per
 * store in the app's files directory. Records live in memory between open and close; save and
 * close write them to the file.
 */
public class Rms {
	private static Context context;

	private final String name;
	private TreeMap<Integer, byte[]> records;

	/**
	 * The app context whose files directory holds the stores; ResManager.setActivity sets it.
	 */
	public static void setContext(Context context) {
		Rms.context = context;
	}

	public Rms(String name) {
		this.name = name;
	}

	private static File file(String name) {
		return new File(context.getFilesDir(), "rms_" + name);
	}

	public boolean exists(String name) {
		return file(name).exists();
	}

	/**
	 * Reads the store's records, or starts it empty when it has no file yet.
	 */
	public void open() {
		records = new TreeMap<Integer, byte[]>();
		File f = file(name);
		if (!f.exists()) {
			return;
		}
		try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				int id = in.readInt();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				records.put(id, data);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the records of an open store to its file.
	 */
	public void save() {
		if (records == null) {
			return;
		}
		File f = file(name);
		File tmp = new File(f.getPath() + ".tmp");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp))) {
			out.writeInt(records.size());
			for (Map.Entry<Integer, byte[]> e : records.entrySet()) {
				out.writeInt(e.getKey());
				out.writeInt(e.getValue().length);
				out.write(e.getValue());
			}
		} catch (IOException e) {
			e.printStackTrace();
			tmp.delete();
			return;
		}
		if (!tmp.renameTo(f)) {
			tmp.delete();
		}
	}

	/**
	 * Saves an open store and forgets its records; a store never opened writes nothing.
	 */
	public void close() {
		save();
		records = null;
	}

	public boolean hasRecord(int id) {
		return records.containsKey(id);
	}

	/**
	 * @return the record, or null when there is none under the id
	 */
	public byte[] getRecord(int id) {
		return records.get(id);
	}

	/**
	 * Adds the record, or replaces the one under the same id.
	 */
	public void setRecord(int id, byte[] data) {
		records.put(id, data.clone());
	}

	public void deleteRecord(int id) {
		records.remove(id);
	}

	/**
	 * The bytes held in all records.
	 */
	public int getSize() {
		int size = 0;
		for (byte[] data : records.values()) {
			size += data.length;
		}
		return size;
	}

	/**
	 * Deletes the store's file with all its records.
	 */
	public static void delete(String name) {
		file(name).delete();
	}
}
