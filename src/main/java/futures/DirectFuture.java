/*
 * A concrete FutureBase that adds no members of its own.
 */
package futures;

@SuppressWarnings("all")
public final class DirectFuture extends FutureBase {
}
