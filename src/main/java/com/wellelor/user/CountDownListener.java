/*
 * Receives CodeCountDownTimer progress: whole seconds left on each tick, then one finish call.
 */
package com.wellelor.user;

public interface CountDownListener {
    void onCountDownTick(long seconds);
    void onCountDownFinish();
}
