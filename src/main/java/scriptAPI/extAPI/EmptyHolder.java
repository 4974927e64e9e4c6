/*
 * Declares a class with no members, so it holds no state or behavior.
 */
package scriptAPI.extAPI;

public class EmptyHolder {

}
