/*
 * Keeps static, string-keyed tables of open I/O objects for scripts: data input streams read from
 * assets or byte arrays, data output streams that write into in-memory byte buffers, FileBuffer
 * entries by name, and Rms record stores by name. To produce bytes, call openOutput, then the
 * write methods, then getOutputBytes, then closeOutput. To consume them, call openAssetStream or
 * openFromBytes, then the read methods, then closeInput. Errors are printed rather than thrown,
 * and readers then return 0, false or "". The storageInitialized flag is shared by setMode,
 * saveFile and initStorage, so FileBuffer.init runs at most once through saveFile and initStorage.
 */
package scriptAPI.api;

import engineBase.io.FileBuffer;
import engineBase.io.Rms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import main.MainMIDlet;

public class DataStore {
	/**
	 * Once true, saveFile and initStorage skip FileBuffer.init.
	 */
	static boolean storageInitialized;
	private static Hashtable inputStreams = new Hashtable<>();
	private static Hashtable outputStreams = new Hashtable<>();
	/**
	 * Holds the byte buffer under the same id as its DataOutputStream in outputStreams, so
	 * getOutputBytes can return what the write methods produced.
	 */
	private static Hashtable outputBuffers = new Hashtable<>();
	private static Hashtable memoryFiles = new Hashtable<>();
	private static Hashtable recordStores = new Hashtable<>();
	
	/**
	 * @return 0 before the storage is initialized, otherwise 2 when the external flag is set and 1 when it is not
	 */
	public static int getMode() {
		return FileBuffer.initialized ? FileBuffer.external ? 2 : 1 : 0;
	}
	
	/**
	 * Only 1 and 2 are accepted; any other value is ignored.
	 */
	public static void setMode(int mode) {
		if (mode == 1 || mode == 2) {
			FileBuffer.external = mode == 2;
			FileBuffer.initialized = true;
			// After this, initStorage returns 0 or 1 from the external flag instead of calling
			// FileBuffer.init.
			storageInitialized = true;
		}
	}
	
	public static void writeByte(String streamId,byte value) {
		// An id never opened gives a null cast, so the call throws NullPointerException; it is
		// caught and printed and nothing is written. The other write methods behave the same way.
		try {
			((DataOutputStream) outputStreams.get(streamId)).writeByte(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void writeInt(String streamId,int value) {
		try {
			((DataOutputStream) outputStreams.get(streamId)).writeInt(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void writeRecord(String name,int recordId,byte[] data) {
		// Names not opened through openRecordStore are ignored.
		if (recordStores.containsKey(name)) {
			((Rms) recordStores.get(name)).setRecord(recordId, data);
		}
	}
	
	public static void writeLong(String streamId,long value) {
		try {
			((DataOutputStream) outputStreams.get(streamId)).writeLong(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens an asset (a leading "/" is stripped) as an input stream under the given id.
	 */
	public static void openAssetStream(String assetPath,String streamId) {
		try {
			// Only one leading slash is removed: "/img/a.png" becomes "img/a.png", while "//a"
			// becomes "/a".
			String path = assetPath.startsWith("/") ? assetPath.substring(1, assetPath.length()) : assetPath;
			InputStream stream = MainMIDlet.activity.getAssets().open(path);
			DataInputStream input = null;
			if (stream != null) {
				input = new DataInputStream(stream);
			}
			if (input != null) {
				// Replaces any stream already stored under this id; the old one is not closed
				// here.
				inputStreams.put(streamId, input);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the file when data is null, otherwise writes data to it.
	 */
	public static void saveFile(String name,String absPath,byte[] data,String fullPath) {
		// Storage is initialized on the first call that supplies a non-null fullPath; a null
		// fullPath leaves it uninitialized.
		if (!storageInitialized && fullPath != null) {
			FileBuffer.init(fullPath);
			storageInitialized = true;
		}
		Object entry = memoryFiles.get(name);
		FileBuffer file;
		// Each name keeps one FileBuffer, created on first use and reused by later calls.
		if (entry != null) {
			file = (FileBuffer) entry;
		} else {
			file = new FileBuffer(1048576);
			memoryFiles.put(name, file);
		}
		// Completion is checked afterwards through isMemoryFileReady and getMemoryFileBytes.
		if (data == null) {
			file.load(absPath);
		} else {
			file.save(absPath, data);
		}
	}
	
	public static void writeShort(String streamId,short value) {
		try {
			((DataOutputStream) outputStreams.get(streamId)).writeShort(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void writeBoolean(String streamId,boolean value) {
		try {
			((DataOutputStream) outputStreams.get(streamId)).writeBoolean(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void readBytes(String streamId,byte[] buffer) {
		// Reads at most buffer.length bytes and may read fewer; the count actually read is not
		// returned.
		try {
			((DataInputStream) inputStreams.get(streamId)).read(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void openFromBytes(byte[] data,String streamId) {
		DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
		if (stream != null) {
			inputStreams.put(streamId, stream);
		}
	}
	
	public static boolean assetExists(String assetPath) {
		InputStream stream;
		try {
			String path = assetPath.startsWith("/") ? assetPath.substring(1, assetPath.length()) : assetPath;
			// A missing asset makes open throw, which is caught below and gives false.
			stream = MainMIDlet.activity.getAssets().open(path);
			if (stream == null) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// A failed close is only printed; the asset still counts as existing.
		try {
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	public static void openOutput(String streamId) {
		// Reusing an id replaces both the stream and its buffer, so earlier written bytes are
		// lost.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(buffer);
		outputBuffers.put(streamId, buffer);
		outputStreams.put(streamId, output);
	}
	
	public static void writeUTF(String streamId,String value) {
		try {
			((DataOutputStream) outputStreams.get(streamId)).writeUTF(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void writeBytes(String streamId,byte[] data) {
		try {
			((DataOutputStream) outputStreams.get(streamId)).write(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean hasRecord(String name,int recordId) {
		return recordStores.containsKey(name) ? ((Rms) recordStores.get(name)).hasRecord(recordId) : false;
	}
	
	public static byte readByte(String streamId) {
		byte value;
		try {
			// A missing id or the end of the stream throws; the exception is caught and 0 is
			// returned. The other typed readers do the same with their own defaults.
			value = ((DataInputStream) inputStreams.get(streamId)).readByte();
		} catch (Exception e) {
			e.printStackTrace();
			value = 0;
		}
		return value;
	}
	
	public static void deleteRecord(String name,int recordId) {
		if (recordStores.containsKey(name)) {
			((Rms) recordStores.get(name)).deleteRecord(recordId);
		}
	}
	
	public static short readShort(String streamId) {
		short value;
		try {
			value = ((DataInputStream) inputStreams.get(streamId)).readShort();
		} catch (Exception e) {
			e.printStackTrace();
			value = 0;
		}
		return value;
	}
	
	public static byte[] readRecord(String name,int recordId) {
		return recordStores.containsKey(name) ? ((Rms) recordStores.get(name)).getRecord(recordId) : null;
	}
	
	public static int readInt(String streamId) {
		int value;
		try {
			value = ((DataInputStream) inputStreams.get(streamId)).readInt();
		} catch (Exception e) {
			e.printStackTrace();
			value = 0;
		}
		return value;
	}
	
	public static long readLong(String streamId) {
		long value;
		try {
			value = ((DataInputStream) inputStreams.get(streamId)).readLong();
		} catch (Exception e) {
			e.printStackTrace();
			value = 0L;
		}
		return value;
	}
	
	public static boolean readBoolean(String streamId) {
		boolean value;
		try {
			value = ((DataInputStream) inputStreams.get(streamId)).readBoolean();
		} catch (Exception e) {
			e.printStackTrace();
			value = false;
		}
		return value;
	}
	
	public static String readUTF(String streamId) {
		String value;
		try {
			value = ((DataInputStream) inputStreams.get(streamId)).readUTF();
		} catch (Exception e) {
			e.printStackTrace();
			value = "";
		}
		return value;
	}
	
	/**
	 * Reads the rest of the stream into a buffer of 307200 bytes; returns null when the buffer fills up or on error.
	 */
	public static byte[] readAllBytes(String streamId) {
		try {
			DataInputStream stream = (DataInputStream) inputStreams.get(streamId);
			// Trace with a 1000-byte stream: the first read returns 1000 and total becomes 1000.
			// The next read returns -1, which ends the loop, and a 1000-byte copy is returned.
			// With exactly 307200 bytes, total reaches buffer.length, the loop breaks and the
			// method returns null.
			byte[] buffer = new byte[307200];
			int read = stream.read(buffer);
			int total = 0;
			// Each later read continues at offset total into the space that is left.
			for (; read >= 0; read = stream.read(buffer, total, buffer.length - total)) {
				total += read;
				if (total >= buffer.length) {
					break;
				}
			}
			if (total < buffer.length) {
				byte[] result = new byte[total];
				System.arraycopy(buffer, 0, result, 0, result.length);
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static byte[] getOutputBytes(String streamId) {
		ByteArrayOutputStream buffer = (ByteArrayOutputStream) outputBuffers.get(streamId);
		// Returns a copy of everything written so far. It can be called before closeOutput; after
		// closeOutput the buffer is gone and the result is null.
		return buffer != null ? buffer.toByteArray() : null;
	}
	
	public static void closeInput(String streamId) {
		if (inputStreams.containsKey(streamId)) {
			try {
				((DataInputStream) inputStreams.get(streamId)).close();
				// The entry is removed only when close succeeds; after a failed close the id stays
				// registered.
				inputStreams.remove(streamId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void closeOutput(String streamId) {
		try {
			// The data stream is closed before its byte buffer. An exception from the first close
			// skips the second block.
			if (outputStreams.containsKey(streamId)) {
				((DataOutputStream) outputStreams.get(streamId)).close();
				outputStreams.remove(streamId);
			}
			if (outputBuffers.containsKey(streamId)) {
				((ByteArrayOutputStream) outputBuffers.get(streamId)).close();
				outputBuffers.remove(streamId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int initStorage(String storageName) {
		// The first call returns FileBuffer.init's result. Later calls return 0 when external is
		// set, otherwise 1.
		int result = 1;
		if (!storageInitialized) {
			result = FileBuffer.init(storageName);
			storageInitialized = true;
		} else if (FileBuffer.external) {
			result = 0;
		}
		return result;
	}
	
	public static boolean isMemoryFileReady(String name) {
		Object entry = memoryFiles.get(name);
		boolean ready;
		if (entry != null) {
			FileBuffer file = (FileBuffer) entry;
			// A loaded entry is ready only when it is no longer busy and has a non-null result.
			ready = !file.isBusy() && file.getResult() != null;
		} else {
			ready = false;
		}
		return ready;
	}
	
	public static byte[] getMemoryFileBytes(String name) {
		byte[] data;
		// Data is returned only when isMemoryFileReady is true, so an unknown or unfinished name
		// gives null.
		if (!isMemoryFileReady(name)) {
			data = null;
		} else {
			Object entry = memoryFiles.get(name);
			data = entry != null ? ((FileBuffer) entry).getData() : null;
		}
		return data;
	}
	
	public static void removeMemoryFile(String name) {
		Object entry = memoryFiles.get(name);
		if (entry != null) {
			((FileBuffer) entry).release();
			memoryFiles.remove(name);
		}
	}
	
	public static boolean recordStoreExists(String name) {
		// Uses a temporary instance that is closed right after the check.
		Rms rms = new Rms(name);
		boolean exists = rms.exists(name);
		rms.close();
		return exists;
	}
	
	public static void openRecordStore(String name) {
		// Opening a name that is already open does nothing and keeps the existing instance.
		if (!recordStores.containsKey(name)) {
			Rms rms = new Rms(name);
			rms.open();
			recordStores.put(name, rms);
		}
	}
	
	public static void saveRecordStore(String name) {
		if (recordStores.containsKey(name)) {
			((Rms) recordStores.get(name)).save();
		}
	}
	
	public static void closeRecordStore(String name) {
		if (recordStores.containsKey(name)) {
			((Rms) recordStores.get(name)).close();
			recordStores.remove(name);
		}
	}
	
	public static boolean hasMore(String streamId) {
		try {
			// A missing id throws inside the try block, so the result is false.
			return ((DataInputStream) inputStreams.get(streamId)).available() > 0;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Reads past the UTF string that follows a reply's status.
	 */
	public static void skipInput(String streamId) {
		// The string that was read is discarded, and errors are only printed.
		readUTF(streamId);
	}
	
	public static void deleteRecordStore(String name) {
		// Closes and unregisters any open instance before deleting the store by name.
		closeRecordStore(name);
		Rms.delete(name);
	}
}
