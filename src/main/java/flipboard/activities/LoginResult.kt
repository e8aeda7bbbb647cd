package flipboard.activities

/** What the sign-in screen answered: [success] unless cancelled; [skipped] when the user went on without signing in. */
class LoginResult(val success: Boolean, val skipped: Boolean) {
    /** Signed in for real. */
    fun isSuccessful(): Boolean = success && !skipped
}
