/*
 * Finds where the digits of a price string start and end, so that a currency prefix or suffix can
 * be cut off.
 */
package com.welnemex.sdk.frame.util;

/**
 * 价格字符串处理: 去掉货币符号
 */
public class StringFormat {

    /**
     * 价格以货币前缀开头时返回第一个数字的位置 ("$4.99" -> 1); 以数字开头或没有数字时返回 -1
     */
    public static int startNumIndex(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {
                return i == 0 ? -1 : i;
            }
        }
        return -1;
    }

    /**
     * 最后一个数字之后的位置 ("4,99 €" -> 4)
     */
    public static int endNumIndex(String str) {
        for (int i = str.length() - 1; i >= 0; i--) {
            if (Character.isDigit(str.charAt(i))) {
                return i + 1;
            }
        }
        // With no digit, the whole length comes back, e.g. "USD" gives 3 and "" gives 0.
        return str.length();
    }
}
