package app.sync;

import com.squareup.moshi.JsonReader;

/** Ordinal table used to switch over an enum's values. */
public abstract class StatusIndexMap {
	public static final int[] indexMap;

	static {
		// Slots that are never set stay 0, so only positions 8 and 6 map to cases, 1 and 2
		// respectively.
		int[] map = new int[JsonReader.Token.values().length];
		try {
			map[8] = 1;
		} catch (final NoSuchFieldError e) {}
		try {
			map[6] = 2;
		} catch (final NoSuchFieldError e) {}
		indexMap = map;
	}
}
