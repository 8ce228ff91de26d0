package app.guide

/** The screen a licence key is entered on: the premium panel (statusView, activity, unlock). */
typealias ActivationScreen = PremiumPanel
