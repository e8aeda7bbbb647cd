// Stand-in for the push-token service: no push service can be reached here, so it answers with no token.
package flipboard.fcm

object FcmTokenLoader {
    fun fetchToken(callback: (String?) -> Unit) = callback(null)
}
