/*
 * Holds the app's colors as 0xRRGGBB ints in public static fields that are not final, so they can
 * be reassigned at run time. The role fields copy a gray or the border value when the class loads,
 * so later changes to those sources do not reach them.
 */
package unnamed;

public final class ColorScheme {
    public static int whiteColor = 0xFFFFFF;
    public static int blackColor = 0x000000;
    public static int accentColor =  0x3B5998;
    public static int redColor = 0xFF0000;

    private static int lightGrayColor = 0xEEEEEE;
    private static int paleGrayColor = 0xEDEFF4;
    private static int mediumGrayColor = 0x969696;

    public static int selectedColor = lightGrayColor;
    public static int outlineColor = mediumGrayColor;
    public static int unselectedColor =lightGrayColor;

    public static int borderColor =  0x4444EE;
    public static int backgroundColor = 0x668CED;
    public static int shadowColor = 0x000000;
    public static int frameColor = borderColor;
    public static int highlightColor = 0x92B3E8;
    public static int dividerColor = lightGrayColor;
}
