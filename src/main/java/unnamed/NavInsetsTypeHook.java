/*
 * Rewrites the two integer type masks passed to the hooked call when the navigation bar should be
 * visible on this display. Otherwise the call runs with its arguments unchanged. Visibility comes
 * from WorkspaceNavigationHook.isNavBarVisible, fed by the reflected fields held here.
 */
package unnamed;

import android.view.WindowInsets;

import io.github.libxposed.api.XposedInterface;

import java.lang.reflect.Field;
import java.util.Collection;

public final class NavInsetsTypeHook implements XposedInterface.Hooker {
   public final Field displayContentField;
   public final Field displayIdField;
   public final Field wmServiceField;
   public final Field contextField;

   public NavInsetsTypeHook(Field displayContentField, Field displayIdField, Field wmServiceField, Field contextField) {
      this.displayContentField = displayContentField;
      this.displayIdField = displayIdField;
      this.wmServiceField = wmServiceField;
      this.contextField = contextField;
   }

   @Override
   public Object intercept(XposedInterface.Chain chain) {
      try {
         Object thisObject = chain.getThisObject();
         // A null receiver gives a null display content, which isNavBarVisible treats as not
         // visible.
         Object displayContent = thisObject != null ? this.displayContentField.get(thisObject) : null;
         if (!WorkspaceNavigationHook.isNavBarVisible(this.displayIdField, this.wmServiceField, this.contextField, displayContent)) {
            return chain.proceed();
         } else {
            Collection chainArgs = chain.getArgs();
            // The arguments are copied into an array so indices 1 and 2, the two int parameters,
            // can be replaced before proceeding.
            Object[] args = chainArgs.toArray(new Object[0]);
            int navigationBars = WindowInsets.Type.navigationBars();
            // Move navigation bars from the hidden types to the shown types
            args[1] = ((Integer)args[1]).intValue() | navigationBars;
            // Only the navigation bar bits are cleared; every other hidden type stays as passed.
            args[2] = ~navigationBars & ((Integer)args[2]).intValue();
            return chain.proceed(args);
         }
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
