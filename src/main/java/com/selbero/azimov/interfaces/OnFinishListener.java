/*
 * Callback that reports only whether an operation succeeded, with no result.
 */
package com.selbero.azimov.interfaces;

public interface OnFinishListener {
    void onFinish(boolean success);
}
