/*
 * Fixed lookup from a currency code to its symbol.
 */
package com.obvaren.gespage.impl.tools;

/**
 * Currency helpers.
 */
public class UtilsMoney {

    /**
     * @param money_code ISO code from the server params, e.g. "EUR"
     * @return its symbol, e.g. "€"; the code itself when no symbol is known
     */
    public static String getSymbolCurrency(String money_code) {
        if ("EUR".equals(money_code)) {
            return "\u20ac";
        } else if ("USD".equals(money_code)) {
            return "$";
        } else if ("GBP".equals(money_code)) {
            return "\u00a3";
        } else if ("JPY".equals(money_code)) {
            return "\u00a5";
        }
        // Any other code, such as "CHF", comes back unchanged. A null code returns null, because
        // equals on a literal never matches null.
        return money_code;
    }
}
