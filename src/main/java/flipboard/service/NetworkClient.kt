package flipboard.service

import flipboard.model.ConfigService
import flipboard.model.SectionListResult
import flipboard.toolbox.api
import io.reactivex.android.schedulers.AndroidSchedulers

/** Loads a service's section lists from the content server. */
class NetworkClient {
    interface SectionListCallback {
        fun onSuccess(result: SectionListResult)
        fun onFailure(errorMessage: String)
    }

    /** Asks for the page pageKey of the service's section list; the callback runs on the main thread. */
    fun requestSectionList(accountManager: AccountManager, service: ConfigService, pageKey: String?, callback: SectionListCallback) {
        FlipboardManager.getInstance().networkManager.client.getSectionList(service.id, pageKey).api()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback.onSuccess(it) }, { callback.onFailure(it.message ?: it.toString()) })
    }
}
