/*
 * Pairs each onboarding page with the string resource ids of its heading and body text, held in
 * its two fields.
 */
package flipboard.activities

import core.res.R

/** The onboarding pages, in order. */
enum class CurationStep(val title: Int, val text: Int) {
    WELCOME(R.string.curation_welcome_title, R.string.curation_welcome_text),
    TOPICS(R.string.curation_topics_title, R.string.curation_topics_text),
    SIGN_IN(R.string.curation_sign_in_title, R.string.curation_sign_in_text)
}
