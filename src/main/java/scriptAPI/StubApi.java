/*
 * Accepts a script call, ignores every argument and always returns null.
 */
package scriptAPI;

import java.util.Vector;

// 占位API，始终返回null
public class StubApi {

	public static Object call(String methods, String funcName, String param, Vector args) {

		Object rtn = null;

		return rtn;
	}
}
