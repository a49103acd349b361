/*
 * Assigns a string to each login type: card values start with card and keypad values with keypad,
 * each followed by a suffix; NONE holds none.
 */
package com.obvaren.gespage.impl.constant;

/**
 * List of all known access types.
 */
public class LoginTypes
{
    public static final String TYPE_CARD = "card";

    public static final String TYPE_CARD_N = "card_n";

    public static final String TYPE_CARD_P = "card_p";

    public static final String TYPE_KEYPAD = "keypad";

    public static final String TYPE_KEYPAD_U = "keypad_u";

    public static final String TYPE_KEYPAD_P = "keypad_p";

    public static final String TYPE_KEYPAD_UP = "keypad_up";

    public static final String NONE = "none";
}
