package eu.valriza.education.nationalanthems;

/**
 * The attribute arrays of the circle views (res/values/attrs.xml).
 */
public abstract class StyleableIds {

    public static final int[] attrSet36 = R.styleable.CircleLayout;
    public static final int[] attrSet37 = R.styleable.CircleItemView;
}
