/*
 * Stand-in for androidx.core.view's View extensions (AndroidX core-ktx), which are served only from
 * Google's repository: isVisible, as the app uses it.
 */
@file:JvmName("ViewKt")

package androidx.core.view

import android.view.View

/** True when the view's visibility is VISIBLE; setting false makes it GONE. */
inline var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        visibility = if (value) View.VISIBLE else View.GONE
    }
