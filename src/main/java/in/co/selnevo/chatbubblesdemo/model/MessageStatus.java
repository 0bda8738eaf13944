package in.co.selnevo.chatbubblesdemo.model;

/**
 * Delivery status shown beside an outgoing message.
 */
public enum MessageStatus {
    /**
     * Stored by name; renaming a constant breaks the rows already saved.
     */
    SEEN,
    DELIVERED,
    SENT,
    UNSENT
}
