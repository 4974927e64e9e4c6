/*
 * Loads message records whose text comes in several variants, each keyed by an argument kind.
 * buildText picks the variant for a requested kind and fills its '#' placeholders with numbers.
 * load must run before indexOfId or buildText.
 */
package valneRen.data;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptUtil;

class MessageTable
{
	static short[] ids;
	static String[] names;
	static byte[] kinds;
	static byte[][] refs;
	static byte[][] options;
	static byte[][] argKinds;
	static String[][] texts;
	
	static int indexOfId(int id)
	{
		for (int i = 0; i < ids.length; i++)
		{
			if(ids[i] == id)return i;
		}
		return -1;
	}
	
	/**
	 * Returns "" when the id is unknown or no variant has the requested argKind; otherwise the
	 * first matching variant is used.
	 */
	static String buildText(int id, int argKind, short[] args)
	{
		int index = indexOfId(id);
		if(index >= 0)
		{
			for (int i = 0; i < argKinds[index].length; i++)
			{
				if(argKinds[index][i] == argKind)
				{
					String msg = texts[index][i];
					// each '#' placeholder takes the next argument
					for (int j = 0; j < args.length; j++)
					{
						// Each pass replaces the first '#' still left, so "Got # of #" with {3, 7}
						// becomes "Got 3 of 7". Extra args are ignored, and placeholders without
						// an arg stay as '#'.
						int idx = msg.indexOf("#");
						
						if(idx >= 0)
						{
							msg = ScriptUtil.replaceCharAt(msg, idx, args[j]+"");
						}
					}
					return msg;
				}
			}
		}
		return "";
	}
	
	/**
	 * A record holds an id, a name and a kind, then byte-counted lists of refs and options, then a
	 * byte count of text variants, each a kind byte followed by its text.
	 */
	static void load(String data)
	{
		int count = DataStore.readShort(data);
		ids = new short[count];
		names = new String[count];
		kinds = new byte[count];
		refs = new byte[count][];
		options = new byte[count][];
		argKinds = new byte[count][];
		texts = new String[count][];
		for (int i = 0; i < count; i++)
		{
			ids[i] = DataStore.readShort(data);
			names[i] = DataStore.readUTF(data);
			kinds[i] = DataStore.readByte(data);
			byte refCount = DataStore.readByte(data);
			refs[i] = new byte[refCount];
			for (int j = 0; j < refCount; j++)refs[i][j] = DataStore.readByte(data);
			byte optionCount = DataStore.readByte(data);
			options[i] = new byte[optionCount];
			for (int j = 0; j < optionCount; j++)options[i][j] = DataStore.readByte(data);
			byte argCount = DataStore.readByte(data);
			texts[i] = new String[argCount];
			argKinds[i] = new byte[argCount];
			for (int j = 0; j < argCount; j++)
			{
				argKinds[i][j] = DataStore.readByte(data);
				if (argKinds[i][j] == 0) texts[i][j] = DataStore.readUTF(data);
				else if (argKinds[i][j] == 1) texts[i][j] = DataStore.readUTF(data);
				else if (argKinds[i][j] == 2) 
				{
					texts[i][j] = DataStore.readUTF(data);
					break;
				}
			}
		}
	}
}
