/*
 * Base for data items that carry a fixed integer key, exposed through getKey. The constructor
 * hands the continuation to BaseDataItem before it stores the key.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public abstract class AbstractKeyedItem extends BaseDataItem implements Keyed {
    public final int key;


    public AbstractKeyedItem(int key, Continuation continuation) {
        super(continuation);
        this.key = key;
    }


    @Override // unnamed.Keyed
    public int getKey() {
        return key;
    }

    @Override // unnamed.BaseDataItem
    public String toString() {
        // With no completion set, the text comes from ToStringHelper.defaultToString instead of
        // the superclass format.
        if (getCompletion() == null) {
            String defaultToString = ToStringHelper.defaultToString(this);
            return defaultToString;
        }
        return super.toString();
    }
}
