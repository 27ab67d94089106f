package com.selbero.azimov.interfaces;

/**
 * Receives the outcome of a call and its result; success may be null when it is unknown.
 */
public interface OnFinishResultListener<T> {
    /**
     * Check success for null before unboxing it to boolean.
     */
    void onFinish(Boolean success, T result);
}
