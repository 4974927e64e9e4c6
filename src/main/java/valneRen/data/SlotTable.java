/*
 * Maps up to 21 long keys to a value, a tag and an extra, held in parallel arrays where a key of
 * -1 marks a free slot. allocate or load must run first. Setters update an existing key or claim
 * the first free slot, and remove frees a slot by value.
 */
package valneRen.data;

import scriptAPI.api.DataStore;

public class SlotTable
{
	static long[] keys, values;
	static byte[] tags;
	static int[] extras;
	public static void setTag(long key, int tag)
	{
		// If the key is absent and no slot is free, the write is dropped without notice. A newly
		// claimed slot sets only this field; its other fields keep what the slot held, 0 after
		// allocate or -1 after remove.
		int index = indexOf(key);
		if(index < 0)
		{
			// take the first free slot (key < 0)
			for (int i = 0; i < keys.length; i++)
			{
				if(keys[i] < 0)
				{
					keys[i] = key;
					tags[i] = (byte)tag;
					return;
				}
			}
		}
		else tags[index] = (byte)tag;
	}
	
	public static int getTag(long key)
	{
		int index = indexOf(key);
		return index >= 0 ? tags[index] : -1;
	}
	
	public static void setValue(long key, long value)
	{
		int index = indexOf(key);
		if(index < 0)
		{
			for (int i = 0; i < keys.length; i++)
			{
				if(keys[i] < 0)
				{
					keys[i] = key;
					values[i] = value;
					return;
				}
			}
		}
		else values[index] = value;
	}
	
	public static long getValue(long key)
	{
		int index = indexOf(key);
		return index >= 0 ? values[index] : -1;
	}
	
	public static void setExtra(long key, int extra)
	{
		int index = indexOf(key);
		if(index < 0)
		{
			for (int i = 0; i < keys.length; i++)
			{
				if(keys[i] < 0)
				{
					keys[i] = key;
					extras[i] = extra;
					return;
				}
			}
		}
		else extras[index] = extra;
	}
	
	public static long getExtra(long key)
	{
		int index = indexOf(key);
		return index >= 0 ? extras[index] : -1;
	}
	
	public static long findKeyByValue(long value)
	{
		for (int i = 0; i < values.length; i++)
		{
			if(values[i] == value)return keys[i];
		}
		return -1;
	}
	
	public static int findTagByValue(long value)
	{
		for (int i = 0; i < values.length; i++)
		{
			if(values[i] == value)return tags[i];
		}
		return -1;
	}
	
	/**
	 * A value that is not found yields 0 here, where the other lookups give -1.
	 */
	public static int findExtraByValue(long value)
	{
		int extra = 0;
		for (int i = 0; i < values.length; i++)
		{
			if(values[i] == value)
			{
				extra = extras[i];
				break;
			}
		}
		return extra;
	}
	
	/**
	 * Looking up -1 finds the first free slot rather than reporting a miss.
	 */
	public static int indexOf(long key)
	{
		for (int i = 0; i < keys.length; i++)
		{
			if(keys[i] == key)return i;
		}
		return -1;
	}
	
	static void allocate()
	{
		keys = new long[21];
		values = new long[21];
		tags = new byte[21];
		extras = new int[21];
		for (int i = 0; i < keys.length; i++)
		{
			keys[i] = -1;
		}
	}
	
	public static void release()
	{
		keys = values = null;
		tags = null;
		extras = null;
	}
	
	public static void remove(long value)
	{
		if(values != null)
		{
			for (int i = 0; i < values.length; i++)
			{
				// Only the first slot holding the value is cleared, and resetting its key to -1
				// makes the slot reusable.
				if(values[i] == value)
				{
					keys[i] = -1;
					values[i] = -1;
					tags[i] = -1;
					extras[i] = -1;
					return;
				}
			}
		}
		else return;
	}
	
	public static void load(String data)
	{
		allocate();
		// The count is a single byte. Entries fill slots from 0 upward, and the rest stay free
		// with key -1.
		int count = DataStore.readByte(data);
		for (int i = 0; i < count; i++)
		{
			keys[i] = DataStore.readLong(data);
			values[i] = DataStore.readLong(data);
			tags[i] = DataStore.readByte(data);
			extras[i] = DataStore.readInt(data);
		}
	}
}
