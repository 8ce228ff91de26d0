/*
 * Builds a table with one slot per Moshi JsonReader.Token ordinal. Ordinals 5, 6, 7, 8 and 0 map
 * to 1 through 5 in that order; every other ordinal maps to 0.
 */
package app.xtream;

import com.squareup.moshi.JsonReader;

public abstract class LoginModeMap {
   public static final int[] indexMap;

   static {
      int[] map = new int[JsonReader.Token.values().length];

      try {
         map[5] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         map[6] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         map[7] = 3;
      } catch (NoSuchFieldError e) {
      }

      try {
         map[8] = 4;
      } catch (NoSuchFieldError e) {
      }

      try {
         map[0] = 5;
      } catch (NoSuchFieldError e) {
      }

      indexMap = map;
   }
}
