/*
 * Callback adapter that passes a chosen String key to the choose method of the OptionRow given as
 * receiver and returns UnitValue.
 */
package unnamed;

public final class OptionRowChooser extends DescriptorBase implements Callback {
    public OptionRowChooser(Object obj) {
        super(1, obj, OptionRow.class, "choose", "choose(Ljava/lang/String;)V", 0);
    }

    @Override
    public Object invoke(Object obj) {
        choose((String) obj);
        return UnitValue.INSTANCE;
    }

    public final void choose(String str) {
        str.getClass();
        ((OptionRow) this.receiver).choose(str);
    }
}
