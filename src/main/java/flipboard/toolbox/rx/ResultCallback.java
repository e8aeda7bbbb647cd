package flipboard.toolbox.rx;

import android.util.Log;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** An Observer that ignores results; subclasses override what they need. Errors are logged. */
public class ResultCallback<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        Log.w("ResultCallback", "unhandled error", e);
    }

    @Override
    public void onComplete() {
    }
}
