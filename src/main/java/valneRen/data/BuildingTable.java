/*
 * Holds building records read from a binary data string in parallel static arrays, with each
 * record at the same index in every array. load must run before any lookup. Each field getter
 * turns a building id into that index through indexOfId and returns a fixed default when the id is
 * absent. getIdsByGroup lists one group's ids in order-value sequence. maxAffordable weighs the
 * building's coin, food and population costs against values read from Role.
 */
package valneRen.data;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptMath;
import valneRen.game.ScriptManager;

public class BuildingTable
{
	/**
	 * Each array below has one entry per record, is sized by the count read in load, and is filled
	 * at the same index.
	 */
	static byte[] displayFlags;
	static byte[] ids;
	static String[] names;
	static String[] labels;
	static short[] levels;
	static short[] sizes;
	static short[] ranks;
	static byte[] durations;
	static short[] hitPoints;
	static short[] coinCost;
	static short[] foodCost;
	static short[] popCost;
	static int[] unlockLevels;
	static byte[] groupIds;
	static byte[] orders;
	static byte[] scores;
	static byte[] categories;
	static byte[] tiers;
	static byte[] rarities;
	static byte[] slots;
	static short[] iconIds;
	static short[] imageIds;
	static short[] soundIds;
	public static final byte TYPE_ONE = 1;
	public static final byte TYPE_TWO = 2;
	public static final byte TYPE_THREE = 3;
	public static final byte TYPE_FOUR = 4;
	
	public static byte[] getIds()
	{
		return ids;
	}
	
	// ids of the group, sorted by ascending order value
	public static byte[] getIdsByGroup(int group)
	{
		// Works as a selection sort. It counts the matches, then for each output slot picks the
		// unvisited match with the smallest order; the strict comparison sends ties to the lower
		// index. Example: groupIds {1,2,1,1} and orders {5,0,2,5} with group 1 give indexes 2, 0,
		// 3.
		int count = 0;
		for (int i = 0; i < groupIds.length; i++)
		{
			if(group == groupIds[i])count++;
		}
		byte[] result = new byte[count];
		boolean[] visited = new boolean[groupIds.length];
		for (int i = 0; i < count; i++)
		{
			int bestIdx = -1;
			for (int j = 0; j < groupIds.length; j++)
			{
				if(group == groupIds[j] && !visited[j] && (bestIdx < 0 || orders[bestIdx] > orders[j]))bestIdx = j;
			}
			result[i] = ids[bestIdx];
			visited[bestIdx] = true;
		}
		return result;
	}
	
	/**
	 * Returns the smallest of the coin bound, the food bound and the free population room divided
	 * by population cost. Any mode other than 0 doubles both the coin and food cost. Example in
	 * mode 1 with coin 100, food 50, coin cost 10, food cost 5, population 6 of 8 and pop cost 1:
	 * coin 100/20=5, food 50/10=5, population 2, so the result is 2.
	 */
	public static int maxAffordable(int id, int mode)
	{
		int coinBound = (int)(Role.getCoin() / ((mode == 0 ? 1 : 2) * getCoinCost(id)));
		int foodBound = (int)(Role.getFood() / ((mode != 0 ? 2 : 1) * getFoodCost(id)));
		int val = coinBound < foodBound ? coinBound : foodBound;
		int popBound = (int)((Role.getPopulationMax() - Role.getPopulation()) / getPopCost(id));
		if(popBound < val)val = popBound;
		// A negative bound, such as population above its maximum, is clamped to 0.
		return val < 0 ? 0 : val;
	}
	
	/**
	 * Fields are read in a fixed order, so every read is needed to keep the stream aligned,
	 * including the ones whose results are dropped. Any exception is printed and swallowed, which
	 * leaves the arrays allocated but filled only up to the failing record.
	 */
	public static void load(String data)
	{
		try
		{
			short count = DataStore.readShort(data);
			ids = new byte[count];
			names = new String[count];
			labels = new String[count];
			levels = new short[count];
			sizes = new short[count];
			ranks = new short[count];
			durations = new byte[count];
			hitPoints = new short[count];
			coinCost = new short[count];
			foodCost = new short[count];
			popCost = new short[count];
			unlockLevels = new int[count];
			groupIds = new byte[count];
			orders = new byte[count];
			scores = new byte[count];
			categories = new byte[count];
			tiers = new byte[count];
			rarities = new byte[count];
			slots = new byte[count];
			displayFlags = new byte[count];
			iconIds = new short[count];
			imageIds = new short[count];
			soundIds = new short[count];
			for (int i = 0; i < count; i++)
			{
				// ids, groupIds, scores, tiers and slots are stored as shorts but kept as bytes,
				// so values outside -128..127 wrap when narrowed.
				ids[i] = (byte)DataStore.readShort(data);
				DataStore.readShort(data);
				names[i] = DataStore.readUTF(data);
				displayFlags[i] = DataStore.readByte(data);
				DataStore.readByte(data);
				DataStore.readShort(data);
				levels[i] = DataStore.readShort(data);
				sizes[i] = DataStore.readShort(data);
				ranks[i] = DataStore.readShort(data);
				hitPoints[i] = DataStore.readShort(data);
				// Keeps 60 divided by the stored byte; a stored 4 becomes 15.
				durations[i] = (byte)(60 / DataStore.readByte(data));
				coinCost[i] = DataStore.readShort(data);
				foodCost[i] = DataStore.readShort(data);
				unlockLevels[i] = DataStore.readInt(data);
				popCost[i] = DataStore.readShort(data);
				labels[i] = DataStore.readUTF(data);
				DataStore.readByte(data);
				groupIds[i] = (byte)DataStore.readShort(data);
				orders[i] = DataStore.readByte(data);
				scores[i] = (byte)DataStore.readShort(data);
				categories[i] = DataStore.readByte(data);
				tiers[i] = (byte)DataStore.readShort(data);
				rarities[i] = DataStore.readByte(data);
				slots[i] = (byte)DataStore.readShort(data);
				iconIds[i] = DataStore.readShort(data);
				imageIds[i] = DataStore.readShort(data);
				soundIds[i] = DataStore.readShort(data);
				// skipped nested blocks
				byte blockCount = DataStore.readByte(data);
				// Each block is a short followed by a byte count of shorts, and all of it is read
				// only to move past it.
				for (int j = 0; j < blockCount; j++)
				{
					DataStore.readShort(data);
					byte entryCount = DataStore.readByte(data);
					for (int k = 0; k < entryCount; k++)DataStore.readShort(data);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * A missing id yields null here and in getLabel. The numeric stat getters return 0, and the
	 * resource and classification getters return -1.
	 */
	public static String getName(int id)
	{
		int index = indexOfId(id);
		return index >= 0 ? names[index] : null;
	}
	
	public static int getIconId(int id)
	{
		int index = indexOfId(id);
		// The stored resource id goes through ResIdMapping.getMappingId, so callers get the mapped
		// id rather than the raw table value.
		return index >= 0 ? ResIdMapping.getMappingId(iconIds[index]) : -1;
	}
	
	public static int getImageId(int id)
	{
		int index = indexOfId(id);
		return index >= 0 ? ResIdMapping.getMappingId(imageIds[index]) : -1;
	}
	
	public static int getSoundId(int id)
	{
		int index = indexOfId(id);
		return index >= 0 ? ResIdMapping.getMappingId(soundIds[index]) : -1;
	}
	
	public static int getFixedLimit(int id)
	{
		return 655;
	}
	
	public static String getLabel(int id)
	{
		int index = indexOfId(id);
		return index >= 0 ? labels[index] : null;
	}
	
	public static int getLevel(int id)
	{
		int index = indexOfId(id);
		return index >= 0 ? levels[index] : 0;
	}
	
	public static int getSize(int id)
	{
		int index = indexOfId(id);
		return index >= 0 ? sizes[index] : 0;
	}
	
	public static int getRank(int id)
	{
		int index = indexOfId(id);
		return index >= 0 ? ranks[index] : 0;
	}
	
	public static int getDuration(int id)
	{
		int index = indexOfId(id);
		return index >= 0 ? durations[index] : 0;
	}
	
	public static int getHitPoints(int id)
	{
		int index = indexOfId(id);
		return index >= 0 ? hitPoints[index] : 0;
	}
	
	public static int getCoinCost(int id)
	{
		int index = indexOfId(id);
		return index >= 0 ? coinCost[index] : 0;
	}
	
	public static int getFoodCost(int id)
	{
		int index = indexOfId(id);
		return index >= 0 ? foodCost[index] : 0;
	}
	
	public static int getPopCost(int id)
	{
		int index = indexOfId(id);
		return index >= 0 ? popCost[index] : 0;
	}
	
	public static int getUnlockLevel(int id)
	{
		int index = indexOfId(id);
		return index >= 0 ? unlockLevels[index] : 0;
	}
	
	public static int getGroupId(int id)
	{
		int index = indexOfId(id);
		return index >= 0 ? groupIds[index] : -1;
	}
	
	public static int getOrder(int id)
	{
		int index = indexOfId(id);
		return index >= 0 ? orders[index] : -1;
	}
	
	public static int getScore(int id)
	{
		int index = indexOfId(id);
		return index >= 0 ? scores[index] : -1;
	}
	
	public static int getCategory(int id)
	{
		int index = indexOfId(id);
		return index >= 0 ? categories[index] : -1;
	}
	
	public static int getTier(int id)
	{
		int index = indexOfId(id);
		return index >= 0 ? tiers[index] : -1;
	}
	
	public static int getRarity(int id)
	{
		int index = indexOfId(id);
		return index >= 0 ? rarities[index] : -1;
	}
	
	public static int getSlot(int id)
	{
		int index = indexOfId(id);
		return index >= 0 ? slots[index] : -1;
	}
	
	public static int getDisplayFlag(int id)
	{
		int index = indexOfId(id);
		return index >= 0 ? displayFlags[index] : -1;
	}
	
	public static int getModeLimit(int id)
	{
		// One of two fixed 16-entry tables is chosen by whether ScriptManager.getStatusCode()
		// returns 1.
		byte[] limits = ScriptManager.getStatusCode() == 1 ? new byte[]{3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3} : new byte[]{5, 4, 2, 5, 7, 2, 5, 6, 4, 5, 3, 3, 5, 6, 3, 4};
		int index = indexOfId(id);
		// The table is indexed by the record's position in the loaded data, not by the id itself.
		// An unknown id or a position past the sixteenth yields 0.
		return index >= 0 && index < limits.length ? limits[index] : 0;
	}
	
	private static int indexOfId(int id)
	{
		// Callers treat a negative result as an id that is not in the table.
		return ScriptMath.indexOfByte(id, ids);
	}
}
