package app.util

/** The view helpers under the name the suspend UI actions use. */
typealias Ui = app.views.ViewUtils
