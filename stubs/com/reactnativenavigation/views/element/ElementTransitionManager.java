/*
 * Stand-in for react-native-navigation's ElementTransitionManager, which animates shared elements
 * between screens; the roots set here share none, so it holds nothing.
 */
package com.reactnativenavigation.views.element;

public class ElementTransitionManager {
}
