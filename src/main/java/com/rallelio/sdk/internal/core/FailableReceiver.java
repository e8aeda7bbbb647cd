package com.rallelio.sdk.internal.core;

/** Receives the result of an asynchronous request, or its failure. */
public interface FailableReceiver<T> {
    void onError();

    void onResult(T result);
}
