/*
 * Builds one new-releases row for the home screen. Kind 0 searches the items through the store for
 * films with the vodm: prefix, and any other kind searches for series with vods:. A non-empty
 * result becomes a row appended to the shared rows list.
 */
package app.guide;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.storage.LocalStore;
import app.vod.VodKind;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NewReleasesAction implements Function0 {
   public final int kind;
   public final ArrayList items;
   public final LocalStore store;
   public final ArrayList rows;
   public final HashSet seenKeys;

   public NewReleasesAction(ArrayList items, LocalStore store, ArrayList rows, HomeScreen home, HashSet seenKeys, int kind) {
      this.kind = kind;
      this.items = items;
      this.store = store;
      this.rows = rows;
      this.seenKeys = seenKeys;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            List films;
            // An empty search result becomes null, so no row is added rather than an empty one.
            if ((films = HomeScreen.searchLibrary(this.items, this.store, VodKind.MOVIE, "vodm:")).isEmpty()) {
               films = null;
            }

            if (films != null) {
               // The row items are built against the seenKeys set supplied by the caller, so
               // instances given the same set share it.
               this.rows.add(new ChannelGroup2("newm", "New films", false, HomeScreen.buildRowItems(films, this.seenKeys)));
            }

            return Unit.INSTANCE;
         default:
            List series;
            if ((series = HomeScreen.searchLibrary(this.items, this.store, VodKind.SERIES, "vods:")).isEmpty()) {
               series = null;
            }

            if (series != null) {
               this.rows.add(new ChannelGroup2("news", "New series", false, HomeScreen.buildRowItems(series, this.seenKeys)));
            }

            return Unit.INSTANCE;
      }
   }
}
