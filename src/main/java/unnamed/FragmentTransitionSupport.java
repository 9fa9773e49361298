/*
 * Implements FragmentTransitionImpl on top of android.transition, where each Object parameter is a
 * Transition. It merges transitions into TransitionSets and adds, removes or swaps their target
 * views. Target replacement recurses through nested sets and only changes leaf transitions that
 * target plain views, not ids, names or types. scheduleRemoveTargets waits until the overall
 * transition starts before removing targets.
 */
package unnamed;

import android.transition.Transition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransitionSupport extends FragmentTransitionImpl {
   /**
    * True when the transition targets any id, name or type; replaceTargetsRecursive leaves such
    * transitions alone.
    */
   public static boolean hasExplicitTargets(Transition transition) {
      return !FragmentTransitionImpl.isEmpty(transition.getTargetIds()) || !FragmentTransitionImpl.isEmpty(transition.getTargetNames())
            || !FragmentTransitionImpl.isEmpty(transition.getTargetTypes());
   }

   @Override
   public boolean canHandle(Object transition) {
      return transition instanceof Transition;
   }

   @Override
   public void beginDelayedTransition(ViewGroup sceneRoot, Object transition) {
      TransitionManager.beginDelayedTransition(sceneRoot, (Transition)transition);
   }

   @Override
   public void swapSharedElementTargets(Object transitionObj, ArrayList sharedElementsOut, ArrayList sharedElementsIn) {
      // The object must be a TransitionSet, or the cast throws. The set's own target list becomes
      // exactly sharedElementsIn. Then each nested transition that targeted exactly
      // sharedElementsOut is switched to sharedElementsIn.
      Transition transition = (TransitionSet)transitionObj;
      if (transition != null) {
         transition.getTargets().clear();
         transition.getTargets().addAll(sharedElementsIn);
         this.replaceTargetsRecursive(transition, sharedElementsOut, sharedElementsIn);
      }
   }

   @Override
   public Object mergeTransitionsTogether(Object transition1, Object transition2, Object transition3) {
      // Null arguments are skipped, so the result may hold fewer than three transitions, or none.
      // TransitionSet's default ordering runs the added ones together.
      TransitionSet transitionSet = new TransitionSet();
      if (transition1 != null) {
         transitionSet.addTransition((Transition)transition1);
      }

      if (transition2 != null) {
         transitionSet.addTransition((Transition)transition2);
      }

      if (transition3 != null) {
         transitionSet.addTransition((Transition)transition3);
      }

      return transitionSet;
   }

   @Override
   public void scheduleRemoveTargets(Object overallTransitionObj, Object enterTransition, ArrayList enteringViews, Object exitTransition, ArrayList exitingViews, Object sharedElementTransition, ArrayList sharedElementTargets) {
      ((Transition)overallTransitionObj).addListener(new TransitionAdapter() {
         @Override
         public void onTransitionEnd(Transition transition) {
            // Removes itself so that a reused transition does not run this listener again.
            transition.removeListener(this);
         }

         @Override
         public void onTransitionStart(Transition transition) {
            // Passing null as newViews only removes the views, so each sub-transition drops those
            // targets when the overall transition begins.
            if (enterTransition != null) {
               FragmentTransitionSupport.this.replaceTargetsRecursive(enterTransition, enteringViews, null);
            }

            if (exitTransition != null) {
               FragmentTransitionSupport.this.replaceTargetsRecursive(exitTransition, exitingViews, null);
            }

            if (sharedElementTransition != null) {
               FragmentTransitionSupport.this.replaceTargetsRecursive(sharedElementTransition, sharedElementTargets, null);
            }

         }
      });
   }

   @Override
   public void replaceTargetsRecursive(Object transitionObj, ArrayList oldViews, ArrayList newViews) {
      Transition transition = (Transition)transitionObj;
      if (transition instanceof TransitionSet) {
         TransitionSet transitionSet = (TransitionSet)transition;
         int count = transitionSet.getTransitionCount();

         for(int i = 0; i < count; ++i) {
            this.replaceTargetsRecursive(transitionSet.getTransitionAt(i), oldViews, newViews);
         }
      } else if (!hasExplicitTargets(transition)) {
         List targets = transition.getTargets();
         // Replaces only when the current targets are exactly the old views, in any order.
         // Example: targets [a, b], old [b, a] and new [c] add c, then remove a and b, leaving
         // [c]. Targets [a, b, d] would be left unchanged.
         if (targets.size() == oldViews.size() && targets.containsAll(oldViews)) {
            // A null newViews counts as empty, so nothing is added and the old views are only
            // removed; oldViews itself must not be null.
            int newTargetsSize = newViews == null ? 0 : newViews.size();

            for(int i = 0; i < newTargetsSize; ++i) {
               transition.addTarget((View)newViews.get(i));
            }

            for(int i = oldViews.size() - 1; i >= 0; --i) {
               transition.removeTarget((View)oldViews.get(i));
            }
         }
      }

   }

   @Override
   public void addTarget(Object transition, View view) {
      // Null transitions are ignored here and in removeTarget.
      if (transition != null) {
         ((Transition)transition).addTarget(view);
      }

   }

   @Override
   public void removeTarget(Object transition, View view) {
      if (transition != null) {
         ((Transition)transition).removeTarget(view);
      }

   }
}
