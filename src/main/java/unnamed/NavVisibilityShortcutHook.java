/*
 * Short-circuits the hooked boolean check. While isNavBarVisible holds for the receiver's display
 * content it answers false without calling the original; otherwise the original runs.
 */
package unnamed;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Field;

public final class NavVisibilityShortcutHook implements XposedInterface.Hooker {
   public final Field displayContentField;
   public final Field displayIdField;
   public final Field wmServiceField;
   public final Field contextField;

   public NavVisibilityShortcutHook(Field displayContentField, Field displayIdField, Field wmServiceField, Field contextField) {
      this.displayContentField = displayContentField;
      this.displayIdField = displayIdField;
      this.wmServiceField = wmServiceField;
      this.contextField = contextField;
   }

   @Override
   public Object intercept(XposedInterface.Chain chain) {
      try {
         Object thisObject = chain.getThisObject();
         Object displayContent = thisObject != null ? this.displayContentField.get(thisObject) : null;
         if (WorkspaceNavigationHook.isNavBarVisible(this.displayIdField, this.wmServiceField, this.contextField, displayContent)) {
            // The original method is skipped entirely here, so none of its side effects happen.
            return Boolean.FALSE;
         }
         return chain.proceed();
      } catch (Throwable e) {
         // A reflection failure reading displayContentField is rethrown unchecked rather than
         // turned into false.
         throw sneakyThrow(e);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
