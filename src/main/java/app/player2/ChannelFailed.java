/*
 * Player state carrying the channel record that failed and its message, equal and hashed by both
 * fields.
 */
package app.player2;

import app.catalog.ChannelRecord;
import java.util.Objects;

public final class ChannelFailed extends PlayerState {
  public final ChannelRecord channel;
  public final String message;

  public ChannelFailed(ChannelRecord channel, String message) {
    super();
    this.channel = channel;
    this.message = message;
  }

  @Override
  public final int hashCode() {
    // Both fields are dereferenced directly here, so each must be non-null before hashing.
    return this.channel.hashCode() * 31 + this.message.hashCode();
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof ChannelFailed)) {
      return false;
    }
    ChannelFailed data = (ChannelFailed) other;
    if (!Objects.equals(this.channel, data.channel)) {
      return false;
    }
    if (!Objects.equals(this.message, data.message)) {
      return false;
    }

    return true;
  }

  @Override
  public final String toString() {
    // The text is labelled Failed rather than with the class name.
    return "Failed(channel=" + this.channel + ", message=" + this.message + ")";
  }

}
