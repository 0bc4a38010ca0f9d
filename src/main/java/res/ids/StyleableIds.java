/*
 * Holds fixed integer tables of attribute ids, each grouped under a styleable name, together with
 * small named mode and state constants. Every array is sorted in ascending order and is kept as
 * given, since its contents are raw ids with no further meaning in this code.
 */
package res.ids;

public abstract class StyleableIds {

    public static final int modeFirst = 0;
    public static final int modeSecond = 1;
    public static final int modeThird = 2;
    public static final int stateZero = 0;
    public static final int stateOne = 1;

    public static final int[] ColorStateListItem = {
            16843173, 16843551, 16844359,
            2130968628, 2130969196
    };

    public static final int[] FontFamily = {
            2130969079, 2130969080, 2130969081, 2130969082,
            2130969083, 2130969084, 2130969085
    };

    public static final int[] FontFamilyFont = {
            16844082, 16844083, 16844095, 16844143,
            16844144, 2130969077, 2130969086, 2130969087,
            2130969088, 2130969821
    };

    public static final int[] Fragment = {
            16842755, 16842960, 16842961
    };

    public static final int[] FragmentContainerView = {
            16842755, 16842961
    };

    public static final int[] GradientColor = {
            16843165, 16843166, 16843169, 16843170,
            16843171, 16843172, 16843265, 16843275,
            16844048, 16844049, 16844050, 16844051
    };

    public static final int[] GradientColorItem = {
            16843173, 16844052
    };
}
