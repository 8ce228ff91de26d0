/*
 * Marker results that stand for a null value or a cancellation; both shared instances are null
 * when skipAltResults is set.
 */
package futures;

@SuppressWarnings("all")
public final class AltResult {

  public static AltResult nullResult = FutureBase.skipAltResults ? null : new AltResult(null, false);
  public static AltResult cancelledResult = FutureBase.skipAltResults ? null : new AltResult(null, true);

  public final Throwable exception;

  public AltResult(Throwable exception, boolean cancelled) {
    this.exception = exception;
  }
}
