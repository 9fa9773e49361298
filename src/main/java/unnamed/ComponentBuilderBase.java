/*
 * Holds builder settings: the reordering, back-stack and breadcrumb title values, the animation
 * and transition ints, and a list of recorded StateEntry steps. addEntry appends a step and stamps
 * it with four of the builder's int fields at that moment. Those fields must therefore be set
 * before the step is added, and later changes to them do not reach steps already recorded.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;

/**
 * Base builder that records {@link StateEntry} steps; each added step takes the
 * builder's current animation values.
 */
public abstract class ComponentBuilderBase {

    public boolean allowReordering = true;
    public boolean addToBackStack;

    public int breadCrumbShortTitleRes;
    public CharSequence breadCrumbShortTitle;
    public int breadCrumbTitleRes;
    public CharSequence breadCrumbTitle;

    public ArrayList steps = new ArrayList();

    public boolean isDirty = false;
    public int enterAnim;
    public int exitAnim;
    public int popExitAnim;
    public final FragmentLoader registry;
    public int transition;
    public int transitionStyle;
    public String title;
    public final ClassLoader classLoader;
    public ArrayList listeners;
    public ArrayList fragments;
    public ArrayList views;

    public ComponentBuilderBase(FragmentLoader fm, ClassLoader loader) {
        this.registry = fm;
        this.classLoader = loader;
    }

    public static final class StateEntry {
        public Lifecycle.State currentState;
        public int enterAnim;
        public int exitAnim;
        public int popEnterAnim;
        public int popExitAnim;
        public int id;
        public Lifecycle.State startState;

        public StateEntry() {
        }

        public StateEntry(int id, Fragment fragment) {
            this.id = id;
            // Both the start state and the current state begin as RESUMED.
            this.currentState = this.startState = Lifecycle.State.RESUMED;
        }
    }

    public void addEntry(StateEntry op) {
        this.steps.add(op);
        // Field mapping: popEnterAnim takes transitionStyle, enterAnim takes exitAnim, exitAnim
        // takes popExitAnim and popExitAnim takes transition. The builder's own enterAnim is not
        // read here.
        op.popEnterAnim = this.transitionStyle;
        op.enterAnim = this.exitAnim;
        op.exitAnim = this.popExitAnim;
        op.popExitAnim = this.transition;
    }

}
