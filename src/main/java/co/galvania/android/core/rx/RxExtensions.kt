package co.galvania.android.core.rx

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

/**
 * Completes the stream when [owner] is destroyed, so no result reaches a screen that is gone.
 */
fun <T> Observable<T>.bindOnLifecycle(owner: LifecycleOwner): Observable<T> {
    val destroyed = PublishSubject.create<Unit>()
    owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) destroyed.onNext(Unit)
    })
    return takeUntil(destroyed)
}

fun Disposable.safeDispose() {
    if (!isDisposed) dispose()
}
