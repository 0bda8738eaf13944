package in.co.selnevo.chatbubblesdemo.model;

/**
 * One row of the status dialog: its label, shown through toString(), and its icon.
 */
public class StatusOption {

    private final String label;
    public final int iconResId;

    public StatusOption(String label, int iconResId) {
        this.label = label;
        this.iconResId = iconResId;
    }

    /**
     * Adapters that show items as text call toString(), so it returns the label alone.
     */
    @Override
    public String toString() {
        return label;
    }
}
