package unnamed;

/**
 * The outline of a material shape (material ShapeAppearanceModel): a corner treatment and a corner size for each
 * corner, in the order top-right, bottom-right, bottom-left, top-left. A model is never changed; the with-methods
 * return a changed copy.
 */
public class ShapeModel {
    public final BaseShape[] corners;
    public final RectMeasurer[] cornerSizes;

    /** Rounded corners of size 0: a plain rectangle. */
    public ShapeModel() {
        this(new BaseShape[]{new CornerArcShape(), new CornerArcShape(), new CornerArcShape(), new CornerArcShape()},
                new FeatureTab(0.0f));
    }

    private ShapeModel(BaseShape[] corners, RectMeasurer size) {
        this.corners = corners;
        this.cornerSizes = new RectMeasurer[]{size, size, size, size};
    }

    /** The same corner treatments, each corner of the given size in pixels. */
    public ShapeModel withCornerSize(float cornerSize) {
        return new ShapeModel(this.corners, new FeatureTab(cornerSize));
    }
}
