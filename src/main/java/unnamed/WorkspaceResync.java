/*
 * Reads a resync request from a global setting, checks it, and schedules repeated repositioning of
 * a task's surface tree inside the window manager. The window manager is reached by reflection
 * through a supplied class loader. install stores the loader and registers resyncFromContext as
 * the workspace listener. Each notification parses the request, accepts each stamp once, finds the
 * task and posts three delayed passes to the window manager's handler. Each pass, under the window
 * manager's global lock, invalidates every cached surface position in the task's subtree and
 * re-applies it into the task's pending transaction.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.provider.Settings;
import android.view.SurfaceControl;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class WorkspaceResync {

   /**
    * Each delay is posted separately from scheduling time, so passes run about 0.4 s, 1 s and 2 s
    * after the request, not spaced cumulatively.
    */
   public static final long[] RESYNC_DELAYS_MS =
      new long[] {400L, 1_000L, 2_000L};

   /**
    * Stamps already handled, shared across calls and guarded by synchronizing on the set itself.
    */
   public static final HashSet<String> recentStamps = new HashSet<String>();

   /**
    * Volatile so the loader stored by install is visible to threads that read it later; until then
    * getTaskManagerInternal fails and returns null.
    */
   public static volatile ClassLoader classLoader;

   public static final WorkspaceResync INSTANCE = new WorkspaceResync();

   public final void install(ClassLoader loader) {
      classLoader = loader;
      WorkspaceDesktopBridge.INSTANCE.setWorkspaceListener(context -> resyncFromContext((Context) context));
      Logger.instance.info("main_child_resync", "Installed main child surface resync");
   }

   /**
    * Returns true only when a resync was scheduled. A failed check returns false, and any throw is
    * logged as a warning and also becomes false.
    */
   public final boolean requestMainChildResync(Context contextInput) {
      Object result;
      try {
         // Request format: "<taskId>,<reason>,<stamp>"
         ResyncRequest request = parseRequest(Settings.Global.getString(contextInput.getContentResolver(),
               "nextep_workspace_main_child_resync_v1"));
         if (request == null) {
            return false;
         }

         // Checked before claimStamp, so a request seen while the workspace is inactive leaves its
         // stamp unclaimed and can still run on a later call.
         if (!WorkspaceDesktopBridge.INSTANCE.isWorkspaceActive(contextInput)) {
            return false;
         }

         // A stamp already in the set returns false, so one setting value triggers at most one
         // resync while it is remembered.
         if (!claimStamp(request.getStamp())) {
            return false;
         }

         // A null manager, as when no loader is installed, ends in the no-task branch below.
         Object taskManager = getTaskManagerInternal();
         Object task;
         if (taskManager != null) {
            task = findTaskById(taskManager, request.getTaskId());
         } else {
            task = null;
         }
         if (task == null) {
            Logger.instance.info("main_child_resync",
                  "No task=" + request.getTaskId() + " to resync reason=" + request.getReason());
            return false;
         }

         // The task's window manager service supplies both the handler and the global lock used
         // for scheduling.
         Object windowManager = getFieldValue(task, "mWmService");
         if (windowManager == null) {
            throw new IllegalStateException("Window manager unavailable");
         }

         scheduleResync(windowManager, task, "main_child_resync", request.getReason());
         result = Outcome.wrap(Boolean.TRUE);
      } catch (Throwable e) {
         result = Outcome.wrap(ResultUtils.wrapFailure(e));
      }
      // On failure the wrapped value is replaced by FALSE before the cast, so the cast only ever
      // sees a Boolean.
      Throwable error = Outcome.exceptionOrNull(result);
      if (error != null) {
         Logger.instance.warn("main_child_resync", "Resync request failed open", error);
         result = Boolean.FALSE;
      }
      return (Boolean) result;
   }

   /**
    * Runs on the window manager handler and holds the given lock for the whole tree walk. Failures
    * are logged under the caller's tag rather than thrown on the handler thread.
    */
   public static void resyncSurfaces(Object lock, Object task, String tag, String reason) {
      WorkspaceResync workspaceResync = INSTANCE;
      Object result;
      try {
         int placed;
         synchronized (lock) {
            placed = workspaceResync.resyncSurfaceTree(task, tag, reason);
         }
         result = Outcome.wrap(placed);
      } catch (Throwable e) {
         result = Outcome.wrap(ResultUtils.wrapFailure(e));
      }

      Throwable error = Outcome.exceptionOrNull(result);
      if (error != null) {
         Logger.instance.warn(tag, "Surface resync failed open", error);
      }
   }

   public final boolean claimStamp(String stamp) {
      HashSet<String> stamps = recentStamps;
      synchronized(stamps) {
         if(!stamps.contains(stamp)) {
            // Bounded memory of handled stamps
            if(stamps.size() >= 64) {
               // Clearing everything at 64 entries means stamps seen before the clear are accepted
               // again afterward.
               stamps.clear();
            }

            stamps.add(stamp);
            return true;
         }
      }
      return false;
   }

   /**
    * The handler comes unchecked from field "mH". A missing lock ends in Requirements.fail and nothing
    * is posted.
    */
   public final void scheduleResync(Object windowManager, Object task,
                                    String tag, String reason) throws IllegalAccessException {
      Handler handler = (Handler) this.getFieldValue(windowManager, "mH");
      Object lock = this.getFieldValue(windowManager, "mGlobalLock");
      if (lock != null) {
         // Each delay posts its own pass, so one request yields three resyncs of the same task.
         for (long delay : RESYNC_DELAYS_MS) {
            handler.postDelayed(() -> resyncSurfaces(lock, task, tag, reason), delay);
         }

         Logger.instance.info(tag, reason.length() == 0
               ? "Resync scheduled for " + task
               : "Resync scheduled reason=" + reason + " for " + task);
         return;
      }
      Requirements.fail("Window manager lock unavailable");
   }

   /**
    * Returns how many nodes of the task's subtree were repositioned. Returns 0 when the task isn't
    * on display 0 or its pending transaction isn't a SurfaceControl.Transaction.
    */
   public final int resyncSurfaceTree(Object task, String tag, String reason)
         throws IllegalAccessException, InvocationTargetException {
      // Only the default display is handled
      if (!Intrinsics.areEqual(this.invokeMethod(task, "getDisplayId"), 0)) {
         return 0;
      }

      Object pending = this.invokeMethod(task, "getPendingTransaction");
      SurfaceControl.Transaction transaction;
      if (pending instanceof SurfaceControl.Transaction) {
         transaction = (SurfaceControl.Transaction) pending;
      } else {
         transaction = null;
      }
      if (transaction == null) {
         return 0;
      }

      // One Counter is shared by the whole recursive walk, which adds one per node visited.
      Counter counter = new Counter();
      resetSurfacePosition(transaction, counter, task);
      // Called once after the whole tree is queued, not once per node.
      this.invokeMethod(task, "scheduleAnimation");
      int placed = counter.value;
      Logger.instance.info(tag,
            reason.length() == 0 ? "Placed " + placed + " surfaces of " + task
            : "Placed " + placed + " surfaces reason=" + reason + " of " + task);
      return counter.value;
   }

   /**
    * Depth-first walk over mChildren. Each node, the task included, counts once even without a
    * Point in mLastSurfacePosition. E.g. a task with two children, one of which has a child,
    * counts 4.
    */
   public static final void resetSurfacePosition(SurfaceControl.Transaction t,
                                                 Counter c, Object task)
         throws IllegalAccessException, InvocationTargetException {
      WorkspaceResync workspaceResync = INSTANCE;
      Object lastPosition = workspaceResync.getFieldValue(task, "mLastSurfacePosition");
      Point point = null;
      if (lastPosition instanceof Point) {
         point = (Point) lastPosition;
      }

      // Invalidate the cached position so updateSurfacePosition re-applies it
      if (point != null) {
         point.set(Integer.MIN_VALUE, Integer.MIN_VALUE);
      }

      workspaceResync.invokeMethod(task, "updateSurfacePosition", t);
      ++c.value;
      Object children = workspaceResync.getFieldValue(task, "mChildren");
      List childList = null;
      if (children instanceof List) {
         childList = (List) children;
      }

      if (childList != null) {
         for (Object child : childList) {
            // Null children are skipped; a node whose mChildren isn't a List ends the walk there.
            if (child != null) {
               resetSurfacePosition(t, c, child);
            }
         }
      }
   }

   /**
    * getSuperclass returns null for Object, which is the last type the hierarchy walk visits.
    */
   public static Class superclassForFieldLookup(Class type) {
      return type.getSuperclass();
   }

   /**
    * getDeclaredFields includes private fields but not inherited ones, which is why the lookup
    * visits each superclass in turn.
    */
   public static ElementIterable declaredFieldsForFieldLookup(Class type) {
      Field[] declaredFields = type.getDeclaredFields();
      return ArraysKt.asSequence(declaredFields);
   }

   public static Class superclassForMethodLookup(Class type) {
      return type.getSuperclass();
   }

   public static ElementIterable declaredMethodsForMethodLookup(Class type) {
      Method[] declaredMethods = type.getDeclaredMethods();
      return ArraysKt.asSequence(declaredMethods);
   }

   /**
    * Same step and expansion as the method-lookup pair, used only by invokeIntMethod.
    */
   public static Class superclassForIntMethodLookup(Class type) {
      return type.getSuperclass();
   }

   public static ElementIterable declaredMethodsForIntMethodLookup(Class type) {
      Method[] declaredMethods = type.getDeclaredMethods();
      return ArraysKt.asSequence(declaredMethods);
   }

   // Looks up a field by name across the whole class hierarchy
   public final Object getFieldValue(Object target, String fieldName) throws IllegalAccessException {
      // The walk goes up from the runtime class, so a subclass field hides a same-named superclass
      // field. A missing field returns null, just like a field that holds null.
      Iterator iterator = SequenceOps.map(
            Sequences.generateSeededSequence(target.getClass(), type -> superclassForFieldLookup((Class) type)),
            type -> declaredFieldsForFieldLookup((Class) type)).iterator();

      Object candidate;
      do {
         if (!iterator.hasNext()) {
            candidate = null;
            break;
         }

         candidate = iterator.next();
      } while (!Intrinsics.areEqual(((Field) candidate).getName(), fieldName));

      Field field = (Field) candidate;
      if (field != null) {
         // setAccessible lets private and protected fields be read.
         field.setAccessible(true);
         return field.get(target);
      } else {
         return null;
      }
   }

   // Invokes the first method in the class hierarchy whose name and argument types match
   public final Object invokeMethod(Object target, String methodName, Object ... args)
         throws IllegalAccessException, InvocationTargetException {
      Iterator iterator = SequenceOps.map(
            Sequences.generateSeededSequence(target.getClass(), type -> superclassForMethodLookup((Class) type)),
            type -> declaredMethodsForMethodLookup((Class) type)).iterator();

      Object candidate;
      search:
      while(true) {
         if (!iterator.hasNext()) {
            candidate = null;
            break;
         }

         candidate = iterator.next();
         Method method = (Method) candidate;
         // Name and arity are checked first. A null argument fails isInstance, so no method
         // matches a null in any position.
         if (!Intrinsics.areEqual(method.getName(), methodName) || method.getParameterTypes().length != args.length) {
            continue;
         }

         Class[] parameterTypes = method.getParameterTypes();
         Iterable indices = ArraysKt.getIndices(parameterTypes);
         // A method with no parameters and the right name matches at once.
         if (indices instanceof Collection && ((Collection) indices).isEmpty()) {
            break;
         }

         Iterator indexIterator = indices.iterator();
         while (indexIterator.hasNext()) {
            int index = ((kotlin.collections.IntIterator) indexIterator).nextInt();
            if (!method.getParameterTypes()[index].isInstance(args[index])) {
               // One mismatched argument moves the search on to the next declared method.
               continue search;
            }
         }
         break;
      }

      Method method = (Method) candidate;
      if (method != null) {
         method.setAccessible(true);
         // A copy of the argument array is passed to invoke.
         return method.invoke(target, Arrays.copyOf(args, args.length));
      }

      return null;
   }

   /**
    * Matches only a method whose sole parameter is the primitive int, so an Integer or long
    * overload of the same name is passed over; the first match going up from the runtime class
    * wins.
    */
   public final Object invokeIntMethod(Object target, String methodName, int argument)
         throws IllegalAccessException, InvocationTargetException {
      Iterator iterator = SequenceOps.map(
            Sequences.generateSeededSequence(target.getClass(), type -> superclassForIntMethodLookup((Class) type)),
            type -> declaredMethodsForIntMethodLookup((Class) type)).iterator();

      Object candidate;
      Method method;
      do {
         if (!iterator.hasNext()) {
            candidate = null;
            break;
         }

         candidate = iterator.next();
         method = (Method) candidate;
      } while (!Intrinsics.areEqual(method.getName(), methodName)
            || !Arrays.equals(method.getParameterTypes(), new Class[]{int.class}));

      Method found = (Method) candidate;
      if (found == null) {
         return null;
      } else {
         found.setAccessible(true);
         return found.invoke(target, argument);
      }
   }

   /**
    * Loads LocalServices and ActivityTaskManagerInternal through the stored loader and reads the
    * service's this$0 field, the enclosing instance of that inner class. Any failure, including a
    * missing loader, yields null.
    */
   public final Object getTaskManagerInternal() {
      Object fallback = null;
      Object result;
      try {
         ClassLoader loader = classLoader;
         if (loader == null) {
            throw new IllegalStateException("Required value was null.");
         }

         Object service = loader.loadClass("com.android.server.LocalServices").getMethod("getService", Class.class)
               .invoke(null, loader.loadClass("com.android.server.wm.ActivityTaskManagerInternal"));
         if (service == null) {
            return null;
         }
         result = Outcome.wrap(this.getFieldValue(service, "this$0"));
      } catch (Throwable e) {
         result = Outcome.wrap(ResultUtils.wrapFailure(e));
      }

      return !Outcome.isFailure(result) ? result : fallback;
   }

   public final Object findTaskById(Object taskManagerInternal, int taskId)
         throws IllegalAccessException, InvocationTargetException {
      // Live tasks come first; recent tasks are consulted only when the root container is absent
      // or has no task with that id.
      Object rootContainer = this.getFieldValue(taskManagerInternal, "mRootWindowContainer");
      if (rootContainer != null) {
         Object task = this.invokeIntMethod(rootContainer, "anyTaskForId", taskId);
         if (task != null) {
            return task;
         }
      }

      Object recentTasks = this.getFieldValue(taskManagerInternal, "mRecentTasks");
      // Falls back to the getRecentTasks getter when the field is missing or null.
      if (recentTasks == null) {
         recentTasks = this.invokeMethod(taskManagerInternal, "getRecentTasks");
      }

      if (recentTasks != null) {
         return INSTANCE.invokeIntMethod(recentTasks, "getTask", taskId);
      }
      return null;
   }

   /**
    * Returns null unless the value has exactly three comma-separated parts: a positive integer
    * task id, a reason of wide_back or sidebar_side, and a non-empty stamp. E.g. "42,wide_back,s1"
    * parses, while "42,other,s1", "0,wide_back,s1" and "42,wide_back," do not.
    */
   public final ResyncRequest parseRequest(String input) {
      ResyncRequest request = null;
      if (input != null) {
         List parts = StringHelpers.split$default(input, new char[]{','}, false, 0, 6, null);
         if (parts != null) {
            if (parts.size() != 3) {
               return null;
            }

            Integer taskRecord = kotlin.text.StringsKt.toIntOrNull((String) parts.get(0));
            if (taskRecord != null) {
               int taskId = taskRecord;
               String reason = (String) parts.get(1);
               String stamp = (String) parts.get(2);
               if (taskId > 0 && stamp.length() != 0
                     && SetFactory.setOf(new String[]{"wide_back", "sidebar_side"}).contains(reason)) {
                  request = new ResyncRequest(taskId, reason, stamp);
               }
            }
         }
      }
      return request;
   }

   /**
    * Drops the boolean from requestMainChildResync and returns UnitValue, as the listener's
    * function type expects.
    */
   public static UnitValue resyncFromContext(Context context) {
      INSTANCE.requestMainChildResync(context);
      return UnitValue.INSTANCE;
   }

   /**
    * Holds one parsed request; equals and hashCode cover all three fields.
    */
   public static final class ResyncRequest {
      public final int taskId;
      public final String reason;
      public final String stamp;

      public ResyncRequest(int taskId, String reason, String stamp) {
         this.taskId = taskId;
         this.reason = reason;
         this.stamp = stamp;
      }

      public final int getTaskId() {
         return this.taskId;
      }

      public final String getStamp() {
         return this.stamp;
      }

      @Override
      public boolean equals(Object o) {
         if (this == o) {
            return true;
         }
         if (!(o instanceof ResyncRequest)) {
            return false;
         }
         ResyncRequest other = (ResyncRequest) o;
         if (taskId != other.taskId) {
            return false;
         }
         if (!Intrinsics.areEqual(reason, other.reason)) {
            return false;
         }
         if (!Intrinsics.areEqual(stamp, other.stamp)) {
            return false;
         }
         return true;
      }

      @Override
      public int hashCode() {
         return (Integer.hashCode(taskId) * 31 + reason.hashCode()) * 31 + stamp.hashCode();
      }

      public final String getReason() {
         return this.reason;
      }

      @Override
      public String toString() {
         return "ResyncRequest(taskId=" + taskId + ", reason=" + reason + ", stamp=" + stamp + ")";
      }
   }
}
