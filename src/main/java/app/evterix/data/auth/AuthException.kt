package app.evterix.data.auth

/**
 * A sign-in or account failure whose message can be shown as is. A rate-limited request carries
 * the server's retry delay in seconds.
 */
class AuthException(message: String, val retryAfterSeconds: Int? = null) : Exception(message)
