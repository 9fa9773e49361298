/*
 * Defines a transform from a Source to a Transformed, which is itself a Transformer.
 */
package unnamed;

public interface Transformer {
    Transformed transform(Source request);

    public interface Source {
    }

    public interface Transformed extends Transformer {
    }
}
