/*
 * Intercepts a hooked call and finds the first Intent, Context and UserHandle among its arguments.
 * It then asks ActivityBlocker whether to block. A blocked call returns null without running the
 * original; otherwise the chain proceeds.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;

import io.github.libxposed.api.XposedInterface;

public final class ActivityStartHooker implements XposedInterface.Hooker {
  // Skips the hooked call when the blocker rejects the intent; otherwise lets it proceed.
  @Override
  public Object intercept(XposedInterface.Chain chain) {
    Intent intent = null;
    for (Object arg : chain.getArgs()) {
      if (arg instanceof Intent) {
        intent = (Intent)arg;
        break;
      }
    }

    Context context = null;
    for (Object arg : chain.getArgs()) {
      if (arg instanceof Context) {
        context = (Context)arg;
        break;
      }
    }

    UserHandle handle = null;
    for (Object arg : chain.getArgs()) {
      if (arg instanceof UserHandle) {
        handle = (UserHandle)arg;
        break;
      }
    }

    // With no UserHandle argument, the current process's user handle is used, so the blocker
    // always receives a handle.
    if (handle == null) {
      handle = Process.myUserHandle();
    }

    // Blocking needs both an Intent and a Context; if either is missing, the call proceeds.
    if (intent != null && context != null && ActivityBlocker.INSTANCE.shouldBlock(context, intent, handle)) {
      return null;
    }

    return chain.proceed();
  }
}
