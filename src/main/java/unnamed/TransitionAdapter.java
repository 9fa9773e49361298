/*
 * Implements every transition listener callback as an empty method, so a subclass overrides only
 * the events it needs, for example just onTransitionEnd.
 */
package unnamed;

import android.transition.Transition;

public abstract class TransitionAdapter implements Transition.TransitionListener {
    @Override
    public void onTransitionCancel(Transition transition) {
    }

    @Override
    public void onTransitionPause(Transition transition) {
    }

    @Override
    public void onTransitionResume(Transition transition) {
    }

    @Override
    public void onTransitionStart(Transition transition) {
    }

    @Override
    public void onTransitionEnd(Transition transition) {
    }
}
