/*
 * Declares a cursor that steps forward with next and reports its timestamp and position.
 */
package app.request;

import app.stream.Pool;

public interface Cursor2 {

  /**
   * Interface fields are static, so all implementations share this one pool.
   */
  final Pool pool = new Pool(8);

  public abstract long timestamp();

  public abstract boolean next();

  public abstract long getPosition();
}
