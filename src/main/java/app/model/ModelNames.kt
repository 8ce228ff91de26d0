package app.model

/** An episode in a series' episode list (the item the "watched" menu marks). */
typealias GuideItem = app.vod.Episode

/** The series an episode belongs to. */
typealias ItemDetails = app.vod.VodItem
