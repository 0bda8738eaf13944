package co.mobiwise.materialintro.shape;

/**
 * Stand-in for the hint library's focus gravity. The stand-in accepts it and does not use it.
 */
public enum FocusGravity {
    /**
     * Only CENTER here, unlike the library, which also has LEFT and RIGHT.
     */
    CENTER
}
