/* Stand-in for React Native's Promise: the answer to a JavaScript call that waits for one. */
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(Throwable error);
}
