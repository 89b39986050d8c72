package app.ui;

import java.io.Serializable;

/** One chat message: who wrote it and the text. Sent inside packets. */
public class MessageInfo implements Serializable {
    /**
     * No serialVersionUID is declared, so changing these fields breaks reading by peers built
     * before the change.
     */
    public String nickname;
    public String message;

    public MessageInfo(String nickname, String message) {
        this.nickname = nickname;
        this.message = message;
    }
}
