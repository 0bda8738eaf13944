package co.mobiwise.materialintro.c;

/**
 * Stand-in for the hint library's shape of the mark around the target view.
 */
public enum f {
    RECTANGLE,
    CIRCLE
}
