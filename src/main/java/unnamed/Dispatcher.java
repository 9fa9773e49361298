package unnamed;

public abstract class Dispatcher {
    public abstract void flush();

    /** Dispatches the event without a patch. */
    public void dispatch(Object event) { dispatchWith(event, null); }

    /**
     * patch may be null; dispatch always passes null.
     */
    public abstract void dispatchWith(Object event, PanelSpec patch);
}
