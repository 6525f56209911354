/* Stand-in for react-native-navigation's CommandListener: a navigation command's answer to JS. */
package com.reactnativenavigation.utils;

public interface CommandListener {
  void onSuccess(String childId);

  void onError(String message);
}
