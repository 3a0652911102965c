/*
 * Holds fixed tables of integer attribute ids as public static arrays, all filled once in the
 * static initializer when the class is initialized.
 */
package ui.styleables;

abstract public class StyleableIds {
    /**
     * Six of the ten arrays (emptyAttrIds, noAttrIds, blankAttrIds, bareAttrIds, plainAttrIds,
     * vacantAttrIds) are empty; each is a separate array object, so they compare unequal by
     * reference.
     */
    public final static int[] emptyAttrIds;
    public final static int[] noAttrIds;
    public final static int[] blankAttrIds;
    public final static int[] bareAttrIds;
    public final static int[] themeAttrIds;
    public final static int[] plainAttrIds;
    public final static int[] iconAttrIds;
    public final static int[] dialogAttrIds;
    public final static int[] vacantAttrIds;
    public final static int[] panelAttrIds;
    static {
        emptyAttrIds = new int[] {};
        noAttrIds = new int[] {};
        blankAttrIds = new int[] {};
        bareAttrIds = new int[] {};
        // Like every non-empty table here, this one lists its ids in strictly ascending order.
        themeAttrIds = new int[] { 16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701,
                16843702, 2130968644, 2130968645, 2130968646, 2130968683, 2130968730, 2130968731, 2130968835, 2130968867,
                2130968868, 2130968869, 2130968870, 2130968871, 2130968872, 2130968873, 2130968874, 2130968875, 2130968876,
                2130968877, 2130968878, 2130968879, 2130968880, 2130968881, 2130968882, 2130968883, 2130968884, 2130968885,
                2130968886, 2130968887, 2130968888, 2130968889, 2130968890, 2130968891, 2130968892, 2130968893, 2130968894,
                2130968895, 2130968896, 2130968897, 2130968898, 2130968899, 2130968900, 2130968902, 2130968903, 2130968904,
                2130968905, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130968914,
                2130968915, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130968925,
                2130968927, 2130968949, 2130968951, 2130968955, 2130968956 };
        plainAttrIds = new int[] {};
        iconAttrIds = new int[] { 16842972, 16843551, 2130968901, 2130968974, 2130969158 };
        // dialogAttrIds and panelAttrIds both contain 2130968732; it is the last entry here and
        // the first in panelAttrIds.
        dialogAttrIds = new int[] { 16842960, 2130968732 };
        vacantAttrIds = new int[] {};
        panelAttrIds = new int[] { 2130968732, 2130969033, 2130969034, 2130969035, 2130969036 };
    }
}
