/*
 * Looks up resource ids by name through reflection on the nested R classes of the package given at
 * construction.
 */
package com.ixbevia.tools.res;

/**
 * 按名称查找资源 id (反射 &lt;rPackage&gt;.R)
 */
public class ResIdUtils {

    private final String rPackage;

    public ResIdUtils(String rPackage) {
        this.rPackage = rPackage;
    }

    public int getStringResIDByResName(String name) {
        return getResId("string", name);
    }

    public int getIdResIDByResName(String name) {
        return getResId("id", name);
    }

    public int getDrawableResIDByResName(String name) {
        return getResId("drawable", name);
    }

    /**
     * 找不到时返回 -1
     */
    private int getResId(String type, String name) {
        try {
            // For type string and name app_name, this reads the static int field R$string.app_name
            // of rPackage; a missing class or field yields -1.
            return Class.forName(rPackage + ".R$" + type).getField(name).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }
}
