/*
 * A zero-argument lambda that creates the StateHandlesViewModel for its stored owner;
 * SavedStateHandlesSaver uses it as its lazy initializer.
 */
package unnamed;

public final class ViewModelInitializer extends kotlin.jvm.internal.Lambda implements Action {
    public final ViewModelOwner owner;

    public ViewModelInitializer(ViewModelOwner viewModelOwner) {
        super(0);
        this.owner = viewModelOwner;
    }

    @Override
    public final StateHandlesViewModel invoke() {
        return androidx.lifecycle.axqqqoraj.ejtuak(this.owner);
    }
}
