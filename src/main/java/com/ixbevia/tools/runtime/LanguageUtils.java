/*
 * Reads the JVM default locale; the lower-case form lowers the whole Locale.toString text, so
 * zh_CN becomes zh_cn.
 */
package com.ixbevia.tools.runtime;

import java.util.Locale;

/**
 * 系统语言
 */
public class LanguageUtils {

    public static Locale getLocaleDefault() {
        return Locale.getDefault();
    }

    /**
     * eg: zh_cn, en_us
     */
    public static String getLocaleDefaultToLowerCase() {
        return Locale.getDefault().toString().toLowerCase();
    }
}
