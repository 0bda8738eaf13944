package co.mobiwise.materialintro.c;

/**
 * Stand-in for the hint library's focus size. The stand-in accepts it and does not use it.
 */
public enum b {
    MINIMUM
}
