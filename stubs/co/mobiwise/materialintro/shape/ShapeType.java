package co.mobiwise.materialintro.shape;

/**
 * Stand-in for the hint library's shape of the mark around the target view.
 */
public enum ShapeType {
    RECTANGLE,
    CIRCLE
}
