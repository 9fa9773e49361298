/*
 * Post-processes the int flags returned by the hooked call. When isNavBarVisible holds for the
 * receiver's display content, bit 16 is cleared from the result; otherwise the flags are returned
 * as computed.
 */
package unnamed;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Field;

public final class NavVisibilityFlagHook implements XposedInterface.Hooker {
   public final Field displayContentField;
   public final Field displayIdField;
   public final Field wmServiceField;
   public final Field contextField;

   public NavVisibilityFlagHook(Field displayContentField, Field displayIdField, Field wmServiceField, Field contextField) {
      this.displayContentField = displayContentField;
      this.displayIdField = displayIdField;
      this.wmServiceField = wmServiceField;
      this.contextField = contextField;
   }

   @Override
   public Object intercept(XposedInterface.Chain chain) {
      try {
         Object result = chain.proceed();
         // The original call runs first in every case. The result is unboxed, so a non-Integer
         // return throws a ClassCastException that sneakyThrow rethrows.
         int flags = (Integer)result;
         Object thisObject = chain.getThisObject();
         Object displayContent = thisObject != null ? this.displayContentField.get(thisObject) : null;
         // Clears the light navigation bar appearance bit
         return WorkspaceNavigationHook.isNavBarVisible(this.displayIdField, this.wmServiceField, this.contextField, displayContent) ? flags & -17 : flags;
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
