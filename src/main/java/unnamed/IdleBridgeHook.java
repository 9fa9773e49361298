/*
 * Runs ahead of the Shell's single-argument playTransition method, as installed by
 * hookTransitions, and does three independent steps before letting the original call proceed. It
 * first binds the idle dispatcher to the Transitions instance the hook was called on. It then
 * records the transition's token together with the set of task ids its changes touch. Last, it
 * rewrites layer scale and position in the transition's start transaction. Each step has its own
 * try block, so a failure in one is reported under its own tag and does not stop the later steps
 * or the original call.
 */
package unnamed;

import android.app.ActivityManager;
import android.view.SurfaceControl;

import io.github.libxposed.api.XposedInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class IdleBridgeHook implements XposedInterface.Hooker {

    @Override
    public Object intercept(XposedInterface.Chain chain) {
        SurfaceControl.Transaction transaction = null;
        Object bindOutcome;
        try {
            Object thisObject = chain.getThisObject();
            UnitValue done;
            if (thisObject != null) {
                // bindIdleExecutor skips the work when this Shell object is already bound, so
                // calling it on every playTransition costs one identity check after the first
                // successful bind.
                ShellTransitionHooks.INSTANCE.bindIdleExecutor(thisObject);
                done = UnitValue.INSTANCE;
            } else {
                done = null;
            }
            bindOutcome = Outcome.wrap(done);
        } catch (Throwable e) {
            bindOutcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable bindError = Outcome.exceptionOrNull(bindOutcome);
        if (bindError != null) {
            Logger.instance.warn("shell_transition", "Native idle bridge unavailable", bindError);
        }
        // Record the transition token with the task ids it touches.
        Object trackOutcome;
        try {
            // The first argument is the transition object; its mToken and mInfo fields are read
            // reflectively, searching up its class hierarchy, and a missing field or a null value
            // ends this step without logging.
            List args = chain.getArgs();
            Object transition = ListUtils.firstOrNull(args);
            if (transition != null) {
                ShellTransitionHooks hooks = ShellTransitionHooks.INSTANCE;
                Object token = ShellTransitionHooks.readFieldOf(hooks, transition, "mToken");
                if (token != null) {
                    Object info = ShellTransitionHooks.readFieldOf(hooks, transition, "mInfo");
                    if (info != null) {
                        Object changesValue = ShellTransitionHooks.callGetter(hooks, info, "getChanges");
                        Iterable changes;
                        if (changesValue instanceof List) {
                            changes = (List) changesValue;
                        } else {
                            changes = null;
                        }
                        // A getChanges result that is not a List is treated as empty, so
                        // trackTransition is still called, with an empty set.
                        Iterable it = changes == null ? CollectionUtils2.emptyList() : changes;
                        Collection destination = new ArrayList<>();
                        // Changes without a RunningTaskInfo, such as display-area or wallpaper
                        // layers, add no id; collecting into a Set then drops repeats, so changes
                        // for tasks 7, 7 and a non-task layer give {7}.
                        for (Object next : it) {
                            Integer item;
                            if (next != null) {
                                Object taskInfo = ShellTransitionHooks.callGetter(ShellTransitionHooks.INSTANCE, next,
                                        "getTaskInfo");
                                ActivityManager.RunningTaskInfo runningTaskInfo;
                                if (taskInfo instanceof ActivityManager.RunningTaskInfo) {
                                    runningTaskInfo = (ActivityManager.RunningTaskInfo) taskInfo;
                                } else {
                                    runningTaskInfo = null;
                                }
                                if (runningTaskInfo != null) {
                                    item = runningTaskInfo.taskId;
                                } else {
                                    item = null;
                                }
                            } else {
                                item = null;
                            }
                            if (item != null) {
                                destination.add(item);
                            }
                        }
                        Set asSet = ListUtils.toSet(destination);
                        TaskSurfaceController.instance.trackTransition(token, asSet);
                        // Recents transitions are tracked a second time under the same token.
                        if (PlayTransitionHooker.isRecents(info)) {
                            TaskSurfaceController.instance.trackRecents(token);
                        }
                    }
                }
            }
            trackOutcome = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable e) {
            trackOutcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable trackError = Outcome.exceptionOrNull(trackOutcome);
        if (trackError != null) {
            Logger.instance.warn("task_surface", "Native transition tracking unavailable", trackError);
        }
        // Adjust the start transaction before the transition plays.
        Object transformOutcome;
        try {
            List args = chain.getArgs();
            Object transition = ListUtils.firstOrNull(args);
            if (transition != null) {
                ShellTransitionHooks hooks = ShellTransitionHooks.INSTANCE;
                // The transform reads mInfo, not the transition itself, so applyTransform's second
                // argument is the info object despite its parameter name.
                Object info = ShellTransitionHooks.readFieldOf(hooks, transition, "mInfo");
                if (info != null) {
                    Object startTransaction = ShellTransitionHooks.readFieldOf(hooks, transition, "mStartT");
                    // Only a real SurfaceControl.Transaction is edited; any other mStartT value,
                    // or none, leaves this step without changes.
                    if (startTransaction instanceof SurfaceControl.Transaction) {
                        transaction = (SurfaceControl.Transaction) startTransaction;
                    }
                    if (transaction != null) {
                        ShellTransitionHooks.applyTransform(hooks, info, transaction);
                    }
                }
            }
            transformOutcome = Outcome.wrap(UnitValue.INSTANCE);
        } catch (Throwable e) {
            transformOutcome = Outcome.wrap(ResultUtils.wrapFailure(e));
        }
        Throwable transformError = Outcome.exceptionOrNull(transformOutcome);
        if (transformError != null) {
            Logger.instance.warn("shell_transition", "Transition transform unavailable", transformError);
        }
        return chain.proceed();
    }
}
