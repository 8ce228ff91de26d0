/*
 * Gives access to a call's RealConnection and its RouteSelector.
 */
package app.net.connection;

public interface ConnectionHolder {
    RealConnection connection();

    RouteSelector routePlanner();
}
