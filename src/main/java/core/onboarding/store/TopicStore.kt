package core.onboarding.store

import com.google.gson.reflect.TypeToken
import core.json.JsonUtil
import flipboard.model.FirstLaunchConfig
import flipboard.model.TocSection
import flipboard.service.FlipboardManager
import java.io.IOException

/** Onboarding state kept in the app's preferences: the topics picked and what a link asked for. */
object TopicStore {
    private val prefs get() = FlipboardManager.getInstance().sharedPrefs

    /** Picked topics by id; null once they have been turned into sections. */
    var selectedTopics: Map<String, TocSection>?
        get() = prefs.getString("selected_topics", null)?.let {
            JsonUtil.gson.fromJson<LinkedHashMap<String, TocSection>>(it, object : TypeToken<LinkedHashMap<String, TocSection>>() {}.type)
        }
        set(value) = prefs.edit().putString("selected_topics", value?.let { JsonUtil.toJson(it) }).apply()

    var curationCompleted: Boolean
        get() = prefs.getBoolean("curation_completed", false)
        set(value) = prefs.edit().putBoolean("curation_completed", value).apply()

    /** The first-launch settings (assets/first_launch_config.json); null when there are none. */
    fun getFirstLaunchConfig(): FirstLaunchConfig? = try {
        val context = FlipboardManager.getInstance().getAppContext()
        context.assets.open("first_launch_config.json").use { JsonUtil.fromJson(it.readBytes(), FirstLaunchConfig::class.java) }
    } catch (e: IOException) {
        null
    }

    fun getSectionId(): String? = prefs.getString("pending_section_id", null)

    fun setSectionId(sectionId: String?) = prefs.edit().putString("pending_section_id", sectionId).apply()

    fun getUrl(): String? = prefs.getString("pending_url", null)

    fun setUrl(url: String?) = prefs.edit().putString("pending_url", url).apply()

    fun setPendingTitle(title: String?) = prefs.edit().putString("pending_title", title).apply()
}
