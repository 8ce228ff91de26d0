/*
 * Holds the fields every request shares and gives each new instance a unique id.
 */
package app.request;

import g0.u_2;

import k0.m_2;

import o.q_2;

import t.h;
import t.k_2;
import t.y_2;

public abstract class BaseRequest implements m_2 {

  public final int reason;
  public final y_2 holder;
  public final k_2 key;
  public final Object tag;
  public final long userId;
  public final q_2 priority;
  public final int type;
  public final long id;
  public final long uniqueId;

  /**
   * Stores the arguments as given, keeping source in priority and building the holder from
   * context; opt_name is not stored.
   */
  public BaseRequest(h context, k_2 key, int type,
      q_2 source, int reason, Object tag, long userId, long id, String opt_name) {
    this.holder = new y_2(context);
    this.key = key;
    this.type = type;
    this.reason = reason;
    this.priority = source;
    this.userId = userId;
    this.tag = tag;
    this.id = id;
    // Each request takes the next value of a shared counter.
    this.uniqueId = u_2.b.getAndIncrement();
  }
}
