/*
 * Static init and showNotice calls; showNotice accepts a string, and neither call keeps state.
 */
package scriptAPI.extAPI;

public class NoticeDisplay {
	public static void init() {

	}
	public static void showNotice(String s) {
	}
}
