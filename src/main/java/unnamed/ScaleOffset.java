package unnamed;

/** A leash transform: the scale and the offsets that place the scaled surface (MethodSignatures.fromBounds). */
public record ScaleOffset(float scale, float offsetX, float offsetY) {
}
