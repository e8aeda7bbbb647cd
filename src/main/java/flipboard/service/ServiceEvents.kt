package flipboard.service

/** Events of the one bus shared by [User.eventBus] and [AccountManager.eventBus]. */
open class ServiceEvent

class FollowingChanged(private val section: Section, val following: Boolean) : ServiceEvent() {
    fun getSection(): Section = section
}

class SectionUnfollowed(val section: Section) : ServiceEvent()

/** A board was deleted. */
class BoardDeleted(val user: User, val section: Section) : ServiceEvent()

class BoardEdited(val user: User, val section: Section) : ServiceEvent()

class AccountAddedEvent(val account: Account) : ServiceEvent()

class AccountRemovedEvent(val account: Account) : ServiceEvent()

class UnreadNotificationsUpdated(val unreadCount: Int) : ServiceEvent()
