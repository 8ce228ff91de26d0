/*
 * Runs as a no-argument callback that empties one part of the cache through the store's database
 * and zeroes the store's matching counters. Mode 0 clears categories; any other mode clears items
 * and their category links.
 */
package app.vod;

import app.storage.Database;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Clears the cached categories (mode 0), or else the cached items and their
 * category links.
 */
public final class CacheClearer implements Function0 {
	
	public final int mode;
	
	public final CacheStore repository;
	
	public CacheClearer(CacheStore store, int mode) {
		this.mode = mode;
		this.repository = store;
	}
	
	@Override
	public final Object invoke() {
		switch (this.mode) {
		case 0: {
			CacheStore repository = this.repository;
			repository.db.execute("DELETE FROM cat");
			repository.categoryCount = 0;
			break;
		}
		default: {
			CacheStore repository = this.repository;
			Database database = repository.db;
			// Links go first, so no item_cat row outlives the items it refers to.
			database.execute("DELETE FROM item_cat");
			database.execute("DELETE FROM item");
			repository.itemCount = 0;
			repository.itemCategoryCount = 0;
			break;
		}
		}
		return Unit.INSTANCE;
	}
}
