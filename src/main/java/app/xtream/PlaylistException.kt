package app.xtream

/**
 * A failure to load an account or playlist, with a message for the user. The subclasses tell the
 * callers which kind of failure it was; the message is always the one to show.
 */
open class PlaylistException @JvmOverloads constructor(message: String, cause: Throwable? = null) :
    Exception(message, cause)

/** The provider refused the sign-in: wrong user name or password, a disabled account, HTTP 401/403. */
class LoginException @JvmOverloads constructor(message: String, cause: Throwable? = null) :
    PlaylistException(message, cause)

/** The provider says the subscription has expired. */
class SubscriptionExpiredException @JvmOverloads constructor(message: String, cause: Throwable? = null) :
    PlaylistException(message, cause)

/** The server could not be reached, did not answer in time, or answered with an error status. */
class NetworkException @JvmOverloads constructor(message: String, cause: Throwable? = null) :
    PlaylistException(message, cause)

/** The server answered, but not with the data expected (not Xtream, bad JSON, an empty reply). */
class InvalidResponseException @JvmOverloads constructor(message: String, cause: Throwable? = null) :
    PlaylistException(message, cause)

/** The provider answered properly but with nothing usable (no live channels). */
class ProviderException @JvmOverloads constructor(message: String, cause: Throwable? = null) :
    PlaylistException(message, cause)

/** A server-side failure that would repeat for every further request of the account. */
class ServerException @JvmOverloads constructor(message: String, cause: Throwable? = null) :
    PlaylistException(message, cause)

/** A local playlist file is gone. */
class FileMissingException @JvmOverloads constructor(message: String, cause: Throwable? = null) :
    PlaylistException(message, cause)
