package co.mobiwise.materialintro.a;

/**
 * Stand-in for the hint library's dismiss listener: a(usageId) runs when a hint is tapped away.
 */
public interface c {

    void a(String usageId);
}
