package app.sync

import app.network.AppSettings
import app.storage.RowDeleter
import app.xtream.Account

/** Removes a playlist's rows from the user database (RowDeleter kind 1: the account and what hangs on it). */
object AccountJob {
    fun delete(account: Account) {
        val store = AppSettings.localStore()
        store.db.runInTransaction(RowDeleter(1, account.id, store))
    }
}
