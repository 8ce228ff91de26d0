package views

/** The local clock time ("HH:mm") of these seconds since the epoch (ViewUtils.formatTime). */
fun Long.formatClock(): String = app.views.ViewUtils.formatTime(this)
