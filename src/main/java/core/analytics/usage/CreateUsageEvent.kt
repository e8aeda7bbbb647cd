package core.analytics.usage

import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/** A usage event about a section. */
fun createUsageEvent(category: UsageEvent.EventCategory, action: UsageEvent.EventAction, section: Section): UsageEvent =
    UsageEvent.create(action, category).set(UsageEvent.CommonEventData.section_id, section.getSectionId())
