package com.cyvetec.comic.listener;

/**
 * Work that runs on a pool thread (process) and hands its result to onResult, which runs on the
 * main thread. See ThreadPoolUtils.executeMultiple/executeSingle.
 */
public abstract class Processor<T> {

    public abstract T process();

    public void onResult(T result) {
    }
}
