/*
 * All fields except the public flag are fixed by the constructor. It normalises card logins so
 * that userId, password and cardId always end up in fixed slots, whatever the screen passed in.
 */
package com.obvaren.gespage.impl.wrapper.auth.custom.ui.data;

/**
 * What a login screen hands to LoginRequestCommand.
 * A card login is given the card ID stored by the previous card attempt and the text the card
 * field holds. With no stored card ID that text is the card number the reader typed; with one it
 * is the PIN or password the server asked for.
 */
public class LoginRequestInput {

    public enum Kind {
        keyboard, card
    }

    private final String userId;
    private final String password;
    private final String cardId;
    private final String loginType;
    /**
     * Stays false unless setPublic is called, because neither constructor sets it.
     */
    private boolean isPublic = false;

    public LoginRequestInput(final String userId, final String password, final String loginType, final Kind kind) {
        // A card login without a user means the second argument is the card field text. It becomes
        // the card ID, and the user and password are blanked, so ("", "1234", t, card) gives
        // cardId "1234". A card login with a user also copies userId into cardId, and a keyboard
        // login gets an empty cardId.
        if (kind == Kind.card && (userId == null || userId.isEmpty())) {
            this.userId = "";
            this.password = "";
            this.cardId = password;
        } else {
            this.userId = userId;
            this.password = password;
            this.cardId = kind == Kind.card ? userId : "";
        }
        this.loginType = loginType;
    }

    /**
     * Self-association: the user named by the form, the card to link to it, and the kind of
     * credentials the form asks for (the server's self_association value) as login type.
     */
    public LoginRequestInput(final String userId, final String password, final String cardId,
                             final String selfAssociation, final Kind kind) {
        this.userId = userId;
        this.password = password;
        this.cardId = cardId;
        this.loginType = selfAssociation;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public String getCardId() {
        return cardId;
    }

    public String getLoginType() {
        return loginType;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(final boolean isPublic) {
        this.isPublic = isPublic;
    }
}
