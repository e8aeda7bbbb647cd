/*
 * Keeps a single view that each attach replaces and detach clears, so getViewController returns
 * null while no view is attached; subclasses react to an attach in onViewAttached.
 */
package com.rallelio.sdk.internal.base;

/** A presenter with at most one attached view. */
public class BasePresenter<V> {
    private V viewController;

    public void attachView(V viewController) {
        this.viewController = viewController;
        onViewAttached();
    }

    public void detachView() {
        viewController = null;
    }

    public V getViewController() {
        return viewController;
    }

    protected void onViewAttached() {
    }
}
