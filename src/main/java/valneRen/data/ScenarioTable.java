/*
 * Keeps scenario entries in five groups indexed by kind 0 to 4. Each group is a set of parallel
 * arrays of id, name, level, type, subtype and alternate name; header fields and phase values sit
 * alongside. load reads a kind byte and fills the matching group, plus a header and reward lists
 * for kind 3, then raises a per-kind flag that takeReadFlag returns once. Lookups by id scan one
 * group linearly. scores line up with group 2, and tiers, rewards and costs line up with group 3.
 */
package valneRen.data;

import scriptAPI.api.DataStore;

public class ScenarioTable
{
	static boolean flagOne;
	static boolean flagTwo;
	public static final int KIND_ZERO = 0;
	public static final int KIND_ONE = 1;
	public static final int KIND_TWO = 2;
	public static final int KIND_THREE = 3;
	public static final int KIND_FOUR = 4;
	static long[][] ids;
	static String[][] names;
	static short[][] levels;
	static byte[][] types;
	static byte[][] subtypes;
	static String[][] altNames;
	static int[] scores;
	static byte[] tiers;
	static long[] rewards;
	static long[] costs;
	static int phase;
	static int subPhase;
	static String ownerName;
	static byte majorType;
	static byte minorType;
	static String label;
	static int variant;
	/**
	 * consumedFlags marks groups delivered by load, and pendingFlags marks groups passed to
	 * markRequested. The take methods read a flag and clear it.
	 */
	static boolean[]  consumedFlags;
	static boolean[] pendingFlags;
	static int currentKind = -1;
	static long sequenceId = -1;
	
	static int indexOfId(int group, long id)
	{
		for (int i = 0; i < ids[group].length; i++)
		{
			if(ids[group][i] == id)return i;
		}
		return -1;
	}
	
	public static int getScoreById(long id)
	{
		if(scores != null)
		{
			for (int i = 0; i < ids[2].length; i++)
			{
				if(ids[2][i] == id)return scores[i];
			}
		}
		return 0;
	}
	
	public static int load(String data)
	{
		ensureArrays();
		// Kinds 0, 1 and 2 carry only a group. Kind 3 nests a second kind byte, and kind 4 carries
		// group 4 followed by a variant short.
		byte kind = DataStore.readByte(data);
		if(kind != ScenarioTable.KIND_ZERO && kind != ScenarioTable.KIND_ONE && kind != ScenarioTable.KIND_TWO)
		{
			if (kind == ScenarioTable.KIND_THREE)
			{
				currentKind = DataStore.readByte(data);
				// Sub-kind 0 reads the header, phase, group 3 and rewards; sub-kind 1 reads the
				// same without phase; sub-kind 2 reads only phase and subPhase. The group loaded
				// is 3 because kind is 3 in this branch.
				if(currentKind == KIND_ZERO)
				{
					loadHeader(data);
					phase = DataStore.readShort(data);
					loadGroup(kind, data);
					loadRewards(data);
				}
				else if(currentKind == KIND_ONE)
				{
					loadHeader(data);
					loadGroup(kind, data);
					loadRewards(data);
				}
				else if(currentKind == KIND_TWO)
				{
					phase = DataStore.readShort(data);
					subPhase = DataStore.readShort(data);
				}
				// flagOne is false only for sub-kind 2.
				setFlagOne(currentKind != 2);
			}
			else if (kind == ScenarioTable.KIND_FOUR)
			{
				loadGroup(kind, data);
				variant = DataStore.readShort(data);
				setFlagTwo(ids[4] != null && ids[4].length > 0);
			}
		}
		else loadGroup(kind, data);
		// Raised for every kind, so a later takeReadFlag(kind) reports that this kind arrived.
		consumedFlags[kind] = true;
		return kind;
	}
	
	static void ensureArrays()
	{
		// Allocation happens once; later loads reuse the outer arrays and replace only the inner
		// group arrays.
		if (ids == null)
		{
			ids = new long[5][];
			names = new String[5][];
			levels = new short[5][];
			types = new byte[5][];
			subtypes = new byte[5][];
			altNames = new String[5][];
			consumedFlags = new boolean[5];
		}
	}
	
	static void loadGroup(int group, String data)
	{
		if(ids == null)ensureArrays();
		short count = DataStore.readShort(data);
		ids[group] = new long[count];
		names[group] = new String[count];
		levels[group] = new short[count];
		types[group] = new byte[count];
		subtypes[group] = new byte[count];
		altNames[group] = new String[count];
		// scores is replaced only when group 2 loads, which keeps it parallel to ids[2].
		if (group == ScenarioTable.KIND_TWO)scores = new int[count];
		for (int i = 0; i < count; i++)
		{
			ids[group][i] = DataStore.readLong(data);
			names[group][i] = DataStore.readUTF(data);
			levels[group][i] = DataStore.readShort(data);
			types[group][i] = DataStore.readByte(data);
			subtypes[group][i] = DataStore.readByte(data);
			altNames[group][i] = DataStore.readUTF(data);
			
			if(group == ScenarioTable.KIND_TWO)scores[i] = DataStore.readInt(data);
		}
	}
	
	public static void setFlagOne(boolean value)
	{
		flagOne = value;
	}
	
	public static void setFlagTwo(boolean value)
	{
		flagTwo = value;
	}
	
	/**
	 * Returns whether load delivered this group since the last call. It then clears the flag, so
	 * the next call returns false until another load.
	 */
	public static boolean takeReadFlag(int group)
	{
		if(consumedFlags == null)consumedFlags = new boolean[5];
		boolean result = consumedFlags[group];
		consumedFlags[group] = false;
		return result;
	}
	
	public static byte getTier(long id)
	{
		// loadRewards runs right after group 3 loads, so tiers[i], rewards[i] and costs[i] belong
		// to ids[3][i] when the counts match.
		if(tiers == null || ids == null || ids[ScenarioTable.KIND_THREE] == null)return 0;
		for (int i = 0; i < ids[ScenarioTable.KIND_THREE].length; i++)
		{
			if(ids[ScenarioTable.KIND_THREE][i] == id)return tiers[i];
		}
		return 0;
	}
	
	public static boolean isFlagOne()
	{
		return flagOne;
	}
	
	public static boolean isFlagTwo()
	{
		return flagTwo;
	}
	
	public static String getNameById(int group, long id)
	{
		int index = indexOfId(group, id);
		return index >= 0 ? names[group][index] : "";
	}
	
	public static int getLevelById(int group, long id)
	{
		int index = indexOfId(group, id);
		return index >= 0 ? levels[group][index] : 0;
	}
	
	public static long getRewardById(long id)
	{
		if(rewards == null || ids == null || ids[ScenarioTable.KIND_THREE] == null)return 0;
		for (int i = 0; i < ids[ScenarioTable.KIND_THREE].length; i++)
		{
			if(ids[ScenarioTable.KIND_THREE][i] == id)return rewards[i];
		}
		return 0;
	}
	
	public static int getTypeById(int group, long id)
	{
		int index = indexOfId(group, id);
		return index >= 0 ? types[group][index] : 0;
	}
	
	public static int getSubtypeById(int group, long id)
	{
		int index = indexOfId(group, id);
		return index >= 0 ? subtypes[group][index] : 0;
	}
	
	/**
	 * Drops the groups, scores and read flags, and setting currentKind to -1 makes classify return
	 * 3. tiers, rewards, costs, header fields, phase and pendingFlags stay as they are. The tier,
	 * reward and cost getters still return 0 because ids is null.
	 */
	public static void reset()
	{
		ids = null;
		names = null;
		levels = null;
		types = null;
		subtypes = null;
		altNames = null;
		scores = null;
		consumedFlags = null;
		currentKind = -1;
	}
	
	public static void markRequested(int group)
	{
		if(pendingFlags == null)pendingFlags = new boolean[5];
		pendingFlags[group] = true;
	}
	
	public static boolean takeRequestFlag(int group)
	{
		if(pendingFlags == null)pendingFlags = new boolean[5];
		boolean result = pendingFlags[group];
		pendingFlags[group] = false;
		return result;
	}
	
	/**
	 * Returns null before any load or after reset, and for a negative group.
	 */
	public static long[] getIdsForGroup(int group)
	{
		return ids != null && group >= 0 ? ids[group] : null;
	}
	
	public static long getCostById(long id)
	{
		if(costs == null || ids == null || ids[ScenarioTable.KIND_THREE] == null)return 0;
		for (int i = 0; i < ids[ScenarioTable.KIND_THREE].length; i++)
		{
			if(ids[ScenarioTable.KIND_THREE][i] == id)return costs[i];
		}
		return 0;
	}
	
	public static int getCurrentKind()
	{
		return currentKind;
	}
	
	public static int getPhase()
	{
		return phase;
	}
	
	public static int getSubPhase()
	{
		return subPhase;
	}
	
	public static String getOwnerName()
	{
		return ownerName;
	}
	
	public static int getMajorType()
	{
		return majorType;
	}
	
	public static int getMinorType()
	{
		return minorType;
	}
	
	public static int getVariant()
	{
		return variant;
	}
	
	public static String getLabel()
	{
		return label;
	}
	
	public static String getAltNameById(int group, long id)
	{
		int index = indexOfId(group, id);
		return index >= 0 ? altNames[group][index] : "";
	}
	
	static void loadRewards(String data)
	{
		short count = DataStore.readShort(data);
		tiers = new byte[count];
		rewards = new long[count];
		costs = new long[count];
		for (int i = 0; i < count; i++)
		{
			// A leading 0 means tier, reward and cost follow; any other byte means the entry
			// carries nothing and gets zeros.
			if(DataStore.readByte(data) == 0)
			{
				tiers[i] = DataStore.readByte(data);
				rewards[i] = DataStore.readLong(data);
				costs[i] = DataStore.readLong(data);
			}
			else
			{
				tiers[i] = 0;
				rewards[i] = 0;
				costs[i] = 0;
			}
		}
	}
	
	// 1: the owner (not the player), 0 or 2: listed in group 3 (by current kind), 3: otherwise
	public static int classify(String name)
	{
		// Example: with currentKind 1, a non-owner name found in names[3] gives 2; with
		// currentKind 0 the same name gives 0.
		if(name == null || currentKind == -1 || currentKind == 2)return 3;
		// The owner counts as 1 only if the owner is not the player named by Role.getName();
		// otherwise the group-3 check below applies.
		if(ownerName != null && name.equals(ownerName) && !name.equals(Role.getName()))return 1;
		if(names == null || names[3] == null)return 3;
		for (int i = 0; i < names[3].length; i++)
		{
			if(names[3][i] == null)continue;
			if(names[3][i].equals(name))return currentKind != 0 ? 2 : 0;
		}
		return 3;
	}
	
	public static void setPhase(int value)
	{
		phase = value;
	}
	
	public static void setSubPhase(int value)
	{
		subPhase = value;
	}
	
	public static void setVariant(int value)
	{
		variant = value;
	}
	
	static void loadHeader(String data)
	{
		sequenceId = DataStore.readLong(data);
		ownerName = DataStore.readUTF(data);
		DataStore.readShort(data);
		majorType = DataStore.readByte(data);
		minorType = DataStore.readByte(data);
		label = DataStore.readUTF(data);
	}
	
	public static void updateEntries(String data)
	{
		// Reads one full entry record and keeps only the id, name, type, subtype and alternate
		// name, writing them over the matching entry in each loaded group. ids must already be
		// allocated.
		DataStore.readByte(data);
		
		long id = DataStore.readLong(data);
		String name = DataStore.readUTF(data);
		byte type = DataStore.readByte(data);
		byte subtype = DataStore.readByte(data);
		DataStore.readUTF(data);
		String altName = DataStore.readUTF(data);
		DataStore.readLong(data);
		DataStore.readInt(data);
		DataStore.readUTF(data);
		DataStore.readUTF(data);
		DataStore.readByte(data);
		DataStore.readLong(data);
		DataStore.readLong(data);
		DataStore.readShort(data);
		DataStore.readByte(data);
		DataStore.readByte(data);
		DataStore.readByte(data);
		
		for (int i = 0; i < ids.length; i++)
		{
			if(ids[i] == null)continue;
			for (int j = 0; j < ids[i].length; j++)
			{
				if(ids[i][j] == id)
				{
					names[i][j] = name;
					types[i][j] = type;
					subtypes[i][j] = subtype;
					altNames[i][j] = altName;
					// break leaves only the inner loop, so a matching id in another group is
					// updated as well.
					break;
				}
			}
		}
	}
}
