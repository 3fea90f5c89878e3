/*
 * Holds process-wide mutable static values: color ints for the theme, toolbar, action mode and
 * tabs, a list count, and a sending flag. No int is initialized here, so each reads 0 until
 * assigned.
 */
package com.norrovik.school.UTILITES;

public class Globals {

    public static int ColorPrimary;
    public static int ColorPrimaryDark;
    public static int ColorAccent;
    public static int TB_TextColor;
    public static int TB_MenuIconColor;
    public static int TB_OverflowIconColor;
    public static int TB_NavigationIconColor;

    public static int ActionModeOverflowIconColor;
    public static int ActionModeMenuIconColor;
    public static int ActionModeCloseButtonColor;

    public static int TabSelectedColor;
    public static int TabNotSelectedColor;
    public static int TabIndicatorColor;
    public static int TabBgColor;


    public static int STU_LIST_COUNT;

    /**
     * Starts false, and one value is shared by every caller.
     */
    public static boolean IS_FCM_SENDING_PROGRESS = false;

}
