package flipboard.activities

/** A FlipboardFragment shown as one page of a pager or a tab. */
open class FlipboardPageFragment : FlipboardFragment()
