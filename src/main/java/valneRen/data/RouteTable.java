/*
 * Holds a package-private static table of short arrays for valneRen.data classes.
 */
package valneRen.data;

class RouteTable {

	static short[][] routes;

}
