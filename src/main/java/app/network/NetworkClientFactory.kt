package app.network

import android.hardware.display.DisplayManager
import android.util.Xml
import app.net.ApiLogInterceptor
import app.net.CookieStore
import app.net.Services
import app.net.StreamLogInterceptor
import com.jaltavio.app.ui.MainActivity
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.Dns
import okhttp3.OkHttpClient

/** Lazy value providers (HTTP clients, display and parser helpers), selected by [kind]. */
class NetworkClientFactory(val kind: Int) : () -> Any? {
    /**
     * Each call returns a newly built value, so callers that want a single client must keep the
     * result; any kind outside 0 to 12 yields an empty list.
     */
    override fun invoke(): Any? = when (kind) {
        // True when the display offers a mode of at least 3840 pixels on its longer side.
        0 -> try {
            // If the default display is missing or the service lookup fails, the thrown exception
            // is caught and the answer is false.
            val displayManager = AppSettings.context.getSystemService("display") as DisplayManager
            displayManager.getDisplay(0).supportedModes.any { mode ->
                Math.max(mode.physicalHeight, mode.physicalWidth) >= 3840
            }
        } catch (e: Exception) {
            false
        }
        // The provider must yield a Boolean, otherwise this cast throws.
        1 -> AppSettings.fourKActiveSource.value as Boolean
        2 -> Xml.newPullParser()
        3 -> {
            val builder = Services.primaryValue().newBuilder()
            builder.readTimeout(40L, TimeUnit.SECONDS)
            builder.callTimeout(45L, TimeUnit.SECONDS)
            builder.build()
        }
        // Same configuration as kind 3.
        4 -> {
            val builder = Services.primaryValue().newBuilder()
            builder.readTimeout(40L, TimeUnit.SECONDS)
            builder.callTimeout(45L, TimeUnit.SECONDS)
            builder.build()
        }
        5 -> {
            // Unlike the other client kinds, this starts from a fresh builder rather than one
            // taken from Services.primaryValue().
            val builder = OkHttpClient.Builder()
            val dns = Services.dnsResolver
            builder.dns(dns)
            builder.connectionPool(ConnectionPool(6, 2L, TimeUnit.MINUTES))
            val dispatcher = Dispatcher()
            dispatcher.maxRequestsPerHost = 4
            builder.dispatcher(dispatcher)
            builder.connectTimeout(6L, TimeUnit.SECONDS)
            builder.readTimeout(20L, TimeUnit.SECONDS)
            builder.writeTimeout(10L, TimeUnit.SECONDS)
            builder.callTimeout(0L, TimeUnit.SECONDS)
            builder.followRedirects(true)
            builder.followSslRedirects(true)
            builder.retryOnConnectionFailure(true)
            builder.cookieJar(CookieStore.INSTANCE)
            builder.addNetworkInterceptor(ApiLogInterceptor.INSTANCE)
            builder.build()
        }
        6 -> {
            val builder = Services.primaryValue().newBuilder()
            builder.readTimeout(45L, TimeUnit.SECONDS)
            builder.build()
        }
        7 -> {
            val builder = Services.primaryValue().newBuilder()
            builder.connectTimeout(6L, TimeUnit.SECONDS)
            builder.readTimeout(10L, TimeUnit.SECONDS)
            builder.retryOnConnectionFailure(false)
            builder.addNetworkInterceptor(StreamLogInterceptor.INSTANCE)
            builder.build()
        }
        8 -> {
            // The lazy value must be an OkHttpClient, or this cast throws.
            val builder = (Services.tertiaryLazy.value as OkHttpClient).newBuilder()
            val dns = Dns { hostname -> Services.dnsResolver.lookup(hostname) }
            builder.dns(dns)
            builder.build()
        }
        9 -> {
            val builder = Services.primaryValue().newBuilder()
            builder.connectTimeout(4L, TimeUnit.SECONDS)
            builder.readTimeout(8L, TimeUnit.SECONDS)
            val dispatcher = Dispatcher()
            dispatcher.maxRequests = 6
            dispatcher.maxRequestsPerHost = 3
            builder.dispatcher(dispatcher)
            builder.build()
        }
        10 -> Unit
        11 -> {
            val builder = Services.primaryValue().newBuilder()
            builder.readTimeout(20L, TimeUnit.SECONDS)
            builder.build()
        }
        12 -> {
            MainActivity.sharedSet
            // Yields the same value as kind 10.
            Unit
        }
        else -> emptyList<Any>()

    }
}
