/*
 * Builds a table with one slot per Moshi JsonReader.Token ordinal. Ordinals 0, 2, 8 and 9 map to 1
 * through 4 in that order; every other ordinal maps to 0.
 */
package app.xtream;

import com.squareup.moshi.JsonReader;

public abstract class CheckKindMap {
   public static final int[] indexMap;

   static {
      int[] map = new int[JsonReader.Token.values().length];

      try {
         map[0] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         map[2] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         map[8] = 3;
      } catch (NoSuchFieldError e) {
      }

      try {
         map[9] = 4;
      } catch (NoSuchFieldError e) {
      }

      indexMap = map;
   }
}
