package app.core

/** The app's services, under the name the coroutines use (AppSettings). */
typealias Coroutines = app.network.AppSettings
