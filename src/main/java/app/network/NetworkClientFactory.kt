package app.network

import app.stream.c_2
import android.hardware.display.DisplayManager
import android.util.Xml
import app.net.ApiLogInterceptor
import app.net.CookieStore
import app.net.Services
import app.net.StreamLogInterceptor
import com.jaltavio.app.ui.MainActivity
import e3.g_2
import f3.s_2
import f4.m_2
import f4.x_2
import f4.y_2
import q3.a_2

/** Lazy value providers (HTTP clients, display and parser helpers), selected by [kind]. */
class NetworkClientFactory(val kind: Int) : a_2 {
    /**
     * Each call returns a newly built value, so callers that want a single client must keep the
     * result; any kind outside 0 to 12 yields s_2.h_2.
     */
    override fun b(): Any? = when (kind) {
        // True when the display offers a mode of at least 3840 pixels on its longer side.
        0 -> try {
            // If the default display is missing or the service lookup fails, the thrown exception
            // is caught and the answer is false.
            val displayManager = NetworkModule.context.getSystemService("display") as DisplayManager
            displayManager.getDisplay(0).supportedModes.any { mode ->
                Math.max(mode.physicalHeight, mode.physicalWidth) >= 3840
            }
        } catch (e: Exception) {
            false
        }
        // The provider must yield a Boolean, otherwise this cast throws.
        1 -> NetworkModule.fourKActiveSource.a() as Boolean
        2 -> Xml.newPullParser()
        3 -> {
            val builder = Services.primary().a()
            builder.b(40L)
            builder.w = g4.f_2.b(45L)
            y_2(builder)
        }
        // Same configuration as kind 3.
        4 -> {
            val builder = Services.primary().a()
            builder.b(40L)
            builder.w = g4.f_2.b(45L)
            y_2(builder)
        }
        5 -> {
            // Unlike the other client kinds, this starts from a fresh builder rather than one
            // taken from Services.primary().
            val builder = x_2()
            val dns = Services.dns
            // A new resolver invalidates the cached routes.
            if (dns != builder.l) {
                builder.C = null
            }
            builder.l = dns
            builder.b = c_2(6, 2L)
            val dispatcher = m_2()
            dispatcher.d(4)
            builder.a = dispatcher
            builder.a(6L)
            builder.b(20L)
            builder.z = g4.f_2.b(10L)
            builder.w = g4.f_2.b(0L)
            builder.i = true
            builder.j = true
            builder.f = true
            builder.k = CookieStore
            builder.d.add(ApiLogInterceptor)
            y_2(builder)
        }
        6 -> {
            val builder = Services.primary().a()
            builder.b(45L)
            y_2(builder)
        }
        7 -> {
            val builder = Services.primary().a()
            builder.a(6L)
            builder.b(10L)
            builder.f = false
            builder.d.add(StreamLogInterceptor)
            y_2(builder)
        }
        8 -> {
            // The lazy value must be a y_2, or this cast throws.
            val builder = (Services.tertiaryLazy.a() as y_2).a()
            val dns = c_2(Services.dns)
            // A new resolver invalidates the cached routes.
            if (dns != builder.l) {
                builder.C = null
            }
            builder.l = dns
            y_2(builder)
        }
        9 -> {
            val builder = Services.primary().a()
            builder.a(4L)
            builder.b(8L)
            val dispatcher = m_2()
            synchronized(dispatcher) {
                dispatcher.a = 6
            }
            m_2.c(dispatcher, null, null, null, 7)
            dispatcher.d(3)
            builder.a = dispatcher
            y_2(builder)
        }
        10 -> g_2.a
        11 -> {
            val builder = Services.primary().a()
            builder.b(20L)
            y_2(builder)
        }
        12 -> {
            MainActivity.itemSet
            // Yields the same value as kind 10.
            g_2.a
        }
        else -> s_2.h_2
    }
}
