// Stand-in for React Native's ReactApplication (React Native's runtime needs native JS engines that cannot load on the JVM).
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
