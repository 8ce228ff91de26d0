/*
 * Adapts a row or value to one target function chosen by an integer kind, so a single class can
 * serve as the mapper passed to many queries. The receiver given to the constructor is cast
 * according to kind: ChannelDao for kinds 0 to 6, VodRepository for 7 to 14, unused for 15 and 16,
 * and CompletableJob for any other kind. If the receiver or argument type does not fit the chosen
 * kind, a ClassCastException is thrown when invoke runs, not at construction.
 */
package app.catalog;

import com.jaltavio.app.ui.MainActivity;

import app.storage.CursorReader;

import app.vod.VodRepository;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.FunctionReferenceImpl;

import kotlinx.coroutines.CompletableJob;

public final class RowFunction extends FunctionReferenceImpl implements Function1 {

  /**
   * Chooses the branch in invoke; kinds 0 to 6 all map a channel row the same way.
   */
  public final int kind;

  /**
   * Passes arity, receiver, owner, name, signature and flags on to FunctionReferenceImpl;
   * extraFlags is not stored.
   */
  public RowFunction(final int arity, final Object receiver, final Class owner, final String name, final String signature,
              final int flags, final int extraFlags, final int kind) {
    super(arity, receiver, owner, name, signature, flags);
    this.kind = kind;
  }

  @Override
  public final Object invoke(Object o) {
    // Every row branch checks that the reader is non-null first, so a null row throws with the
    // name p0 before any mapping.
    switch (this.kind) {
      case 0:
        CursorReader reader = (CursorReader) o;
        Intrinsics.checkNotNullParameter(reader, "p0");
        return ChannelDao.mapChannel((ChannelDao) this.receiver, (CursorReader) o);
      case 1:
        reader = (CursorReader) o;
        Intrinsics.checkNotNullParameter(reader, "p0");
        return ChannelDao.mapChannel((ChannelDao) this.receiver, (CursorReader) o);
      case 2:
        reader = (CursorReader) o;
        Intrinsics.checkNotNullParameter(reader, "p0");
        return ChannelDao.mapChannel((ChannelDao) this.receiver, (CursorReader) o);
      case 3:
        reader = (CursorReader) o;
        Intrinsics.checkNotNullParameter(reader, "p0");
        return ChannelDao.mapChannel((ChannelDao) this.receiver, reader);
      case 4:
        reader = (CursorReader) o;
        Intrinsics.checkNotNullParameter(reader, "p0");
        return ChannelDao.mapChannel((ChannelDao) this.receiver, (CursorReader) o);
      case 5:
        reader = (CursorReader) o;
        Intrinsics.checkNotNullParameter(reader, "p0");
        return ChannelDao.mapChannel((ChannelDao) this.receiver, reader);
      case 6:
        reader = (CursorReader) o;
        Intrinsics.checkNotNullParameter(reader, "p0");
        return ChannelDao.mapChannel((ChannelDao) this.receiver, reader);
      case 7:
        reader = (CursorReader) o;
        Intrinsics.checkNotNullParameter(reader, "p0");
        return VodRepository.readItem((VodRepository) this.receiver, reader);
      case 8:
        reader = (CursorReader) o;
        Intrinsics.checkNotNullParameter(reader, "p0");
        return VodRepository.readItem((VodRepository) this.receiver, (CursorReader) o);
      case 9:
        reader = (CursorReader) o;
        Intrinsics.checkNotNullParameter(reader, "p0");
        return VodRepository.readItem((VodRepository) this.receiver, reader);
      case 10:
        reader = (CursorReader) o;
        Intrinsics.checkNotNullParameter(reader, "p0");
        return VodRepository.readItem((VodRepository) this.receiver, (CursorReader) o);
      case 11:
        reader = (CursorReader) o;
        Intrinsics.checkNotNullParameter(reader, "p0");
        return VodRepository.readItem((VodRepository) this.receiver, reader);
      case 12:
        reader = (CursorReader) o;
        Intrinsics.checkNotNullParameter(reader, "p0");
        return VodRepository.readItem((VodRepository) this.receiver, reader);
      case 13:
        reader = (CursorReader) o;
        Intrinsics.checkNotNullParameter(reader, "p0");
        return VodRepository.readItem((VodRepository) this.receiver, (CursorReader) o);
      case 14:
        reader = (CursorReader) o;
        Intrinsics.checkNotNullParameter(reader, "p0");
        return VodRepository.readItem((VodRepository) this.receiver, reader);
      case 15:
        // Kinds 15 and 16 take a boxed number, read its long value and pass it to
        // MainActivity.formatId; the receiver is not used.
        long value = ((Number) o).longValue();
        return MainActivity.formatId(value);
      case 16:
        value = ((Number) o).longValue();
        return MainActivity.formatId(value);
      // Any other kind treats the argument as a Throwable, completes the receiver job
      // exceptionally with it and returns Unit as the callback result.
      default:
        ((CompletableJob) this.receiver).completeExceptionally((Throwable) o);
        return Unit.INSTANCE;
    }
  }
}
