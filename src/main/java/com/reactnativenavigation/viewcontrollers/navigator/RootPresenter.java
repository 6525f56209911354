/*
 * Places a navigation root view into the root FrameLayout and reports completion to a
 * CommandListener. setRootContainer must run before setRoot, because setRoot adds the view to
 * rootLayout straight away. setRoot resolves the controller's options against the defaults; when
 * waitForRender is true it hides the view until it has appeared. animateSetRootAndReportSuccess
 * then reports success either after the setRoot animation finishes or at once when there is none.
 */
package com.reactnativenavigation.viewcontrollers.navigator;

import android.content.Context;
import android.widget.FrameLayout;

import com.reactnativenavigation.anim.NavigationAnimator;
import com.reactnativenavigation.parse.Options;
import com.reactnativenavigation.utils.CommandListener;
import com.reactnativenavigation.viewcontrollers.ViewController;
import com.reactnativenavigation.views.element.ElementTransitionManager;

public class RootPresenter {
    private FrameLayout rootLayout;
    private NavigationAnimator animator;

    void setRootContainer(FrameLayout rootContainer) {
        rootLayout = rootContainer;
    }

    public RootPresenter(Context context) {
        animator = new NavigationAnimator(context, new ElementTransitionManager());
    }

    /**
     * Takes the animator directly instead of building one from a Context.
     */
    RootPresenter(NavigationAnimator animator) {
        this.animator = animator;
    }

    void setRoot(ViewController viewController, Options defaultOptions, final CommandListener commandListener) {
        rootLayout.addView(viewController.getView());
        // Options are resolved after the view is added, and the result controls both waiting for
        // render and animation.
        Options resolvedOptions = viewController.resolveCurrentOptions(defaultOptions);
        viewController.setWaitForRender(resolvedOptions.animations.setRoot.waitForRender);
        if (resolvedOptions.animations.setRoot.waitForRender.isTrue()) {
            // Alpha 0 keeps the view invisible while its content renders; the appeared listener
            // sets alpha back to 1 before animating.
            viewController.getView().setAlpha(0);
            viewController.setOnAppearedListener(() -> {
                viewController.getView().setAlpha(1);
                animateSetRootAndReportSuccess(viewController, commandListener, resolvedOptions);
            });
        } else {
            animateSetRootAndReportSuccess(viewController, commandListener, resolvedOptions);
        }
    }

    private void animateSetRootAndReportSuccess(ViewController viewController, final CommandListener commandListener, Options resolvedOptions) {
        if (resolvedOptions.animations.setRoot.hasAnimation()) {
            // Success is reported from the animation's completion callback, so the listener hears
            // nothing until the animation ends.
            animator.setRoot(viewController.getView(), resolvedOptions.animations.setRoot, () -> commandListener.onSuccess(viewController.getId()));
        } else {
            commandListener.onSuccess(viewController.getId());
        }
    }
}
