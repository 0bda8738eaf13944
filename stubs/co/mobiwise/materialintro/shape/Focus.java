package co.mobiwise.materialintro.shape;

/**
 * Stand-in for the hint library's focus size. The stand-in accepts it and does not use it.
 */
public enum Focus {
    /**
     * Only MINIMUM here, unlike the library, which also has ALL and NORMAL.
     */
    MINIMUM
}
