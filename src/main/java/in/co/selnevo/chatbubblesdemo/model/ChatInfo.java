package in.co.selnevo.chatbubblesdemo.model;

/**
 * One chat's header: the other person's name, status line, presence and picture. online and
 * typing are 0 or 1; imagePath is a file name in app-private storage, "" when there is none.
 */
public class ChatInfo {

    /**
     * 0 until addChat sets the row id; CreateNew treats 0 as not yet saved.
     */
    private long id;
    /**
     * Strings start as "" because their columns are NOT NULL.
     */
    private String name = "";
    private String statusText = "";
    /**
     * 0 or 1 here and in typing; CreateNew shows 1 as checked.
     */
    private int online;
    private int typing;
    private String lastSeen = "";
    private String imagePath = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getTyping() {
        return typing;
    }

    public void setTyping(int typing) {
        this.typing = typing;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
