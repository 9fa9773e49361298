package unnamed;

/** Hands a Runnable to the Shell's main executor to run once the Shell is idle (bound by ShellTransitionHooks). */
public interface IdleDispatch {
    Object dispatch(Object task);
}
