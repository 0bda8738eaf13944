/*
 * Holds one chat message as ChatDatabase stores it and MessageAdapter shows it. A new Message is
 * an outgoing (OTHER) SEEN message with no previous sender. Its id stays 0 until addMessage stores
 * the row id.
 */
package in.co.selnevo.chatbubblesdemo.model;

/**
 * One message of a chat. time is the stored "hh:mm AM/PM" text.
 */
public class Message {

    private long id;
    private String text = "";
    private MessageSender sender = MessageSender.OTHER;
    /**
     * NONE never equals a real sender, so a message left at this value gets the wide gap in
     * MessageAdapter.
     */
    private MessageSender previousSender = MessageSender.NONE;
    private MessageStatus status = MessageStatus.SEEN;
    private String time = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public MessageSender getSender() {
        return sender;
    }

    public void setSender(MessageSender sender) {
        this.sender = sender;
    }

    public MessageSender getPreviousSender() {
        return previousSender;
    }

    public void setPreviousSender(MessageSender previousSender) {
        this.previousSender = previousSender;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
