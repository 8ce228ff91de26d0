/*
 * Rebuilds an Xtream sign-in reply as JSON text from a LoginInfo. User fields go under user_info
 * and server fields under server_info, and the one object holding both is returned as a string.
 */
package app.sync

import app.xtream.LoginInfo
import org.json.JSONArray
import org.json.JSONObject

/** Writes a sign-in reply back in the provider's own form ({"user_info": …, "server_info": …}). */
object LoginJson {
    fun encode(login: LoginInfo): String {
        val user = login.user
        val server = login.server
        // auth is written as 1 or 0, and expiry and connection counts are written as strings. A
        // null value leaves its key out, because JSONObject.put removes a key given null. A
        // missing format list becomes [].
        val userJson = JSONObject()
            .put("auth", if (user.auth) 1 else 0)
            .put("status", user.status)
            .put("exp_date", user.expDate?.toString())
            .put("max_connections", user.maxConnections?.toString())
            .put("active_cons", user.activeCons?.toString())
            .put("message", user.message)
            .put("username", user.username)
            .put("password", user.password)
            .put("allowed_output_formats", JSONArray(user.allowedFormats ?: emptyList<Any>()))
        val serverJson = JSONObject()
            .put("timezone", server.timezone)
            .put("timestamp_now", server.timestampNow)
            .put("url", server.url)
            .put("port", server.port)
            .put("server_protocol", server.protocol)
        return JSONObject().put("user_info", userJson).put("server_info", serverJson).toString()
    }
}
