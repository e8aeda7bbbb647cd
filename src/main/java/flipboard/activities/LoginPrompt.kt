package flipboard.activities

/** Why the sign-in screen is shown: the title of the section the user wanted to follow. */
open class LoginPrompt(val sectionTitle: String?)

class LoginAlertPrompt(sectionTitle: String?) : LoginPrompt(sectionTitle)

class FollowSectionPrompt(sectionTitle: String?) : LoginPrompt(sectionTitle)
