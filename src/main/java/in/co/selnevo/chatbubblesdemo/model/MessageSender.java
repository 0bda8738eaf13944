package in.co.selnevo.chatbubblesdemo.model;

/**
 * Side of a message. OTHER is the outgoing bubble (menu "Sender"), SELF the incoming one (menu
 * "Receiver"); NONE is the previous sender of a chat's first message.
 */
public enum MessageSender {
    SELF,
    OTHER,
    /**
     * Differs from both sides, so a message after NONE always starts a new run.
     */
    NONE
}
