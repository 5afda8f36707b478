package pro.apki.govoroon.update

import android.content.Context
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import pro.apki.govoroon.styles.model.Config
import pro.apki.govoroon.styles.data.StyleRepository
import timber.log.Timber

class UpdatePresenter(
	private val context: Context,
	private val configRepository: StyleRepository,
) {

	private var disposable: Disposable? = null

	/**
	 * Each call replaces the stored disposable without disposing the previous one. Only a
	 * successful config load reaches onUpdate, on the main thread; a failed one is logged.
	 */
	fun subscribe(onUpdate: (UpdateState) -> Unit) {

		disposable = configRepository
			.getConfig()
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribeBy(onError = { Timber.e(it, "Error loading update config") }, onSuccess = { publish(it, onUpdate) })
	}

	private fun publish(config: Config, onUpdate: (UpdateState) -> Unit) {
		onUpdate(UpdateStateMapper.toState(context, config))
	}

	/**
	 * Safe to call before subscribe; it does nothing while no subscription exists.
	 */
	fun unsubscribe() {
		disposable?.dispose()
	}


}
