package unnamed;

/** A drawable whose outline follows a shape model (material Shapeable). */
public interface StrokeShape {
    void setShapeAppearanceModel(ShapeModel shapeModel);
}
