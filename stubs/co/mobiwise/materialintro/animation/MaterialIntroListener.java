package co.mobiwise.materialintro.animation;

/**
 * Stand-in for the hint library's dismiss listener: onUserClicked(usageId) runs when a hint is tapped away.
 */
public interface MaterialIntroListener {

    void onUserClicked(String usageId);
}
