package com.wellelor.user;

public interface CountDownListener {
    void onTick2(long second);
    void onCountDownFinish();
}
