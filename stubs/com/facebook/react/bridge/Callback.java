// Stand-in for React Native's Callback: a function JS or native code hands over to be called later.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
