package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Transition operations on transitions passed around as Object, so fragments can use either transition library
 * (fragment FragmentTransitionImpl).
 */
public abstract class FragmentTransitionImpl {
    public abstract boolean canHandle(Object transition);

    public abstract void beginDelayedTransition(ViewGroup sceneRoot, Object transition);

    public abstract void swapSharedElementTargets(Object sharedElementTransition, ArrayList sharedElementsOut, ArrayList sharedElementsIn);

    public abstract Object mergeTransitionsTogether(Object transition1, Object transition2, Object transition3);

    public abstract void scheduleRemoveTargets(Object overallTransitionObj, Object enterTransition, ArrayList enteringViews, Object exitTransition, ArrayList exitingViews, Object sharedElementTransition, ArrayList sharedElementTargets);

    public abstract void replaceTargetsRecursive(Object transition, ArrayList oldTargets, ArrayList newTargets);

    public abstract void addTarget(Object transition, View view);

    public abstract void removeTarget(Object transition, View view);

    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }
}
