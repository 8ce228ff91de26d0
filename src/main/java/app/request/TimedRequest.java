/*
 * Defines a request of type 1 that also carries a time in microseconds.
 */
package app.request;

import o.q_2;

import t.h;
import t.k_2;

public abstract class TimedRequest extends BaseRequest {

  public final long timeUs;

  public TimedRequest(
      h context,
      k_2 key,
      q_2 source,
      int reason,
      Object tag,
      long userId,
      long id,
      long timeUs,
      String opt_name) {
    super(context, key, 1, source, reason, tag, userId, id, opt_name);
    // Throws NullPointerException when source is null, but only after the base constructor has
    // already stored it.
    source.getClass();
    this.timeUs = timeUs;
  }
}
