/*
 * Static start and dispatch calls; dispatch takes a string and an int, and neither keeps state.
 */
package scriptAPI.extAPI;

public class Dispatcher {
	public static void start() {

	}

	public static void dispatch(String param1, int param2) {
	}

}
