/*
 * Looks up and calls members of objects by name through reflection, searching a class and then its
 * superclasses. Each lookup result is kept in one of two shared static maps. The display helpers
 * try a getter method first and fall back to a field, so they work whether an object exposes the
 * value by method or by field. A missing member, a thrown error and a null value all come back as
 * null, so callers cannot tell them apart.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public final class ActivityTasks {
   public static final ActivityTasks INSTANCE = new ActivityTasks();
   // Lookups are cached by class name and member name; misses are cached as empty Optionals.
   public static final ConcurrentHashMap methodCache = new ConcurrentHashMap();
   public static final ConcurrentHashMap fieldCache = new ConcurrentHashMap();

   /**
    * Class.getSuperclass gives null for Object, interfaces and primitives, so the superclass chain
    * used by findMethod has no next class after those.
    */
   public static Class nextMethodOwner(Class type) {
      return type.getSuperclass();
   }

   /**
    * Looks in this one class only. NoSuchFieldException or any other Throwable is wrapped as a
    * failure, and the final check turns that into null, so findCachedField can move on to the
    * superclass.
    */
   public static Field findDeclaredField(String name, Class type) {
      Object result;
      try {
         result = Outcome.wrap(type.getDeclaredField(name));
      } catch (Throwable e) {
         result = Outcome.wrap(ResultUtils.wrapFailure(e));
      }
      return (Field)(Outcome.isFailure(result) ? null : result);
   }

   /**
    * getDeclaredMethods includes non-public methods but not inherited ones, which is why
    * findMethod walks each superclass.
    */
   public static ElementIterable declaredMethodsOf(Class type) {
      Method[] declaredMethods = type.getDeclaredMethods();
      return ArrayOps.asSequence(declaredMethods);
   }

   public static Class nextFieldOwner(Class type) {
      return type.getSuperclass();
   }

   /**
    * A getter that exists but returns null also falls through to the field.
    */
   public final Object insetsStateControllerOf(Object target) {
      Object result = this.invokeMethod(target, "getInsetsStateController");
      if (result == null) {
         result = this.readField(target, "mInsetsStateController");
      }

      return result;
   }

   /**
    * Resolves the method from the target's runtime class with findMethod and invokes it with a
    * copy of args. Returns null when no method matches, when the call throws (a null target throws
    * on getClass), or when the method returns null or is void.
    */
   public final Object invokeMethod(Object target, String name, Object... args) {
      Object result;
      try {
         Method method = this.findMethod(target.getClass(), name, args);
         result = Outcome.wrap(method != null ? method.invoke(target, Arrays.copyOf(args, args.length)) : null);
      } catch (Throwable e) {
         result = Outcome.wrap(ResultUtils.wrapFailure(e));
      }
      return !Outcome.isFailure(result) ? result : null;
   }

   /**
    * Method.invoke returns an int result boxed as an Integer. Any other result type, or null,
    * falls back to the rotation field of displayInfoOf(target). Example: with no getRotation
    * method and a display info whose rotation is 1, the result is 1; if both are missing, it is
    * null.
    */
   public final Integer rotationOf(Object target) {
      Object rotation = this.invokeMethod(target, "getRotation");
      Integer integer = rotation instanceof Integer ? (Integer)rotation : null;
      if (integer == null) {
         Object displayInfo = this.displayInfoOf(target);
         Object displayRotation = displayInfo != null ? INSTANCE.readField(displayInfo, "rotation") : null;
         return displayRotation instanceof Integer ? (Integer)displayRotation : null;
      } else {
         return integer;
      }
   }

   public final Object defaultDisplayOf(Object target) {
      Object result = this.invokeMethod(target, "getDefaultDisplay");
      if (result == null) {
         result = this.readField(target, "mDefaultDisplay");
      }

      return result;
   }

   /**
    * False both when getFixedRotationLeash returns null and when the method is missing or throws.
    */
   public final boolean hasFixedRotation(Object target) {
      return this.invokeMethod(target, "getFixedRotationLeash") != null;
   }

   /**
    * Only int and boolean are mapped; any other primitive, such as long, comes back unchanged, so
    * in findMethod a parameter of another primitive type does not match its boxed argument.
    */
   public final Class boxedType(Class type) {
      if (Equality.areEqual(type, int.class)) {
         return Integer.class;
      }
      if (Equality.areEqual(type, boolean.class)) {
         return Boolean.class;
      }
      return type;
   }

   public final Field findCachedField(Class ownerClass, String name) {
      ConcurrentHashMap cache = ActivityTasks.fieldCache;
      // The key is the owner class name and the field name, e.g. "Panel#mDisplayInfo".
      String cacheKey = new StringBuilder(ownerClass.getName()).append("#").append(name).toString();
      Object cached = cache.get(cacheKey);
      if (cached == null) {
         // Walks from ownerClass up through its superclasses and takes the first class that
         // declares the name, so a subclass field hides a superclass field of the same name.
         Field field = (Field)SequenceOps.firstOrNull(SequenceOps.mapNotNull(Sequences.generateSeededSequence(ownerClass,
               given -> nextFieldOwner((Class)given)), given -> findDeclaredField(name, (Class)given)));
         if (field != null) {
            // Makes private and protected fields readable by the Field.get call in readField.
            field.setAccessible(true);
         }

         Optional optional = Optional.ofNullable(field);
         // If another thread stored an entry first, putIfAbsent returns that entry and it is used
         // instead, so every caller sees one cached value per key.
         cached = cache.putIfAbsent(cacheKey, optional);
         if (cached == null) {
            cached = optional;
         }
      }

      return (Field)((Optional)cached).orElse(null);
   }

   public final Object displayInfoOf(Object target) {
      Object result = this.invokeMethod(target, "getDisplayInfo");
      if (result == null) {
         result = this.readField(target, "mDisplayInfo");
      }

      return result;
   }

   /**
    * Tries findAreaForToken, then findAreaForTokenInLayer, each with token as its single argument;
    * returns null when both fail.
    */
   public final Object findAreaOf(Object target, Object token) {
      Object area = this.invokeMethod(target, "findAreaForToken", token);
      if (area == null) {
         area = this.invokeMethod(target, "findAreaForTokenInLayer", token);
      }

      return area;
   }

   /**
    * Reads through findCachedField on the target's runtime class, and Field.get boxes primitive
    * values. Returns null on a missing field, a null target or any thrown access error.
    */
   public final Object readField(Object target, String name) {
      Object result;
      try {
         Field field = this.findCachedField(target.getClass(), name);
         result = Outcome.wrap(field != null ? field.get(target) : null);
      } catch (Throwable e) {
         result = Outcome.wrap(ResultUtils.wrapFailure(e));
      }
      return !Outcome.isFailure(result) ? result : null;
   }

   public final Method findMethod(Class type, String name, Object[] args) {
      ConcurrentHashMap cache = ActivityTasks.methodCache;
      // The key holds the class name, method name and argument count, e.g.
      // "Panel#findAreaForToken/1". Argument types are not part of it, so the method cached by the
      // first call for a name and count is returned to later calls with other argument types.
      String cacheKey = new StringBuilder(type.getName()).append("#").append(name).append("/").append(args.length).toString();
      Object cached = cache.get(cacheKey);
      if (cached == null) {
         // Candidates come from the declared methods of type and then of each superclass in turn,
         // so the first match found is the most derived one.
         Iterator iterator = SequenceOps.map(Sequences.generateSeededSequence(type, given -> nextMethodOwner((Class)given)),
               given -> declaredMethodsOf((Class)given)).iterator();
         Object match;
         candidates:
         while (true) {
            if (!iterator.hasNext()) {
               match = null;
               break;
            }

            match = iterator.next();
            Method method = (Method)match;
            // Name and parameter count must both match before argument types are checked.
            if (!Equality.areEqual(method.getName(), name) || method.getParameterCount() != args.length) {
               continue;
            }

            Class[] parameterTypes = method.getParameterTypes();
            Iterable indices = ArrayOps.getIndices(parameterTypes);
            // A method with no parameters matches at once.
            if (indices instanceof Collection && ((Collection)indices).isEmpty()) {
               break;
            }

            Iterator indexIterator = indices.iterator();
            while (indexIterator.hasNext()) {
               int index = ((kotlin.collections.IntIterator)indexIterator).nextInt();
               // Class.isInstance is false for a null argument, so a null in args never matches a
               // parameter, boxed or not. Example: an int parameter with argument Integer 5 fails
               // int.class.isInstance, is primitive, and then passes Integer.class.isInstance(5).
               if (!method.getParameterTypes()[index].isInstance(args[index])) {
                  // primitive parameters also accept their boxed argument
                  if (method.getParameterTypes()[index].isPrimitive()
                        && INSTANCE.boxedType(method.getParameterTypes()[index]).isInstance(args[index])) {
                     continue;
                  }

                  // One failing argument rejects this method, and the search resumes with the next
                  // candidate.
                  continue candidates;
               }
            }

            // Every argument matched, so match holds this method.
            break;
         }

         Method method = (Method)match;
         if (method != null) {
            // Allows non-public methods to be invoked.
            method.setAccessible(true);
         }

         Optional optional = Optional.ofNullable(method);
         cached = cache.putIfAbsent(cacheKey, optional);
         if (cached == null) {
            cached = optional;
         }
      }

      return (Method)((Optional)cached).orElse(null);
   }
}
