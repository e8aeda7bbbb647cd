package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.toolbox.usage.UsageEvent.CommonEventData
import flipboard.toolbox.usage.UsageEvent.EventDataType
import flipboard.toolbox.usage.UsageEvent.MethodEventData

/** The description item of the board's action sheet, next to the title one. */
val titleEditDescription: Int = R.string.magazine_editing_edit_description

/** Submits the usage event of a board edit or delete; success is 1 or 0. */
fun log(section: Section, type: EventDataType, navMethod: MethodEventData, navFrom: String, success: Int) {
    UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.section)
        .set(CommonEventData.type, type)
        .set(CommonEventData.section_id, section.getSectionId())
        .set(CommonEventData.method, navMethod)
        .set(CommonEventData.nav_from, navFrom)
        .set(CommonEventData.success, success)
        .submit()
}

fun showError(activity: FlipboardActivity) {
    activity.bottomSheet.showError(activity.getString(R.string.edit_magazine_error_message))
}
