/*
 * Marks a media player controller that follows its host fragment's lifecycle.
 */
package com.selbero.azimov.interfaces;

public interface MediaPlayerController extends LifeCycleObserver {
}
