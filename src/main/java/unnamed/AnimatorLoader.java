/*
 * Inflates an Animator from a resource id by handing the context and id to AnimatorInflater.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;

public abstract class AnimatorLoader {
         public static Animator loadAnimator(Context context, int id) {
           return AnimatorInflater.loadAnimator(context, id);
         }
       }
