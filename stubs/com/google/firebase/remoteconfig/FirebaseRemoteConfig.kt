// Stand-in for Firebase Remote Config: answers from a local map of settings ("" when unset, as the real one does for an unknown key).
package com.google.firebase.remoteconfig

class FirebaseRemoteConfig private constructor() {
    private val values = java.util.concurrent.ConcurrentHashMap<String, String>()

    fun getString(key: String): String = values[key] ?: ""

    /** Replaces the settings. */
    fun setDefaults(settings: Map<String, String>) {
        values.clear()
        values.putAll(settings)
    }

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
