/*
 * Holds int identifiers for indicator and notification drawables as public static final fields of
 * a final class. Indicator ids come in selected/unselected pairs per shape and are set in a static
 * initializer, while notification ids are set where they are declared.
 */
package com.zalvolin.resources;

public final class DrawableIds {
    /**
     * Blank final, assigned once in the static block below; it is not a constant expression, so
     * other classes read it at run time instead of copying its value.
     */
    public static final int indicator_circle_selected;
    public static final int indicator_circle_unselected;
    public static final int indicator_dash_selected;
    public static final int indicator_dash_unselected;
    public static final int indicator_round_square_selected;
    public static final int indicator_round_square_unselected;
    public static final int indicator_square_selected;
    public static final int indicator_square_unselected;
    /**
     * Initialized with a literal, so this is a compile-time constant that javac copies into
     * referencing classes; changing it needs those classes recompiled.
     */
    public static final int notification_action_background = 2131231488;
    public static final int notification_bg = 2131231489;
    public static final int notification_bg_low = 2131231490;
    public static final int notification_bg_low_normal = 2131231491;
    public static final int notification_bg_low_pressed = 2131231492;
    public static final int notification_bg_normal = 2131231493;
    public static final int notification_bg_normal_pressed = 2131231494;
    public static final int notification_icon_background = 2131231495;
    public static final int notification_template_icon_bg = 2131231496;
    public static final int notification_template_icon_low_bg = 2131231497;
    public static final int notification_tile_bg = 2131231498;
    public static final int notify_panel_notification_icon_bg = 2131231499;

    static {
        // Java requires each blank final to be assigned exactly once here, or the class fails to
        // compile.
        indicator_circle_selected = 2131231456;
        indicator_circle_unselected = 2131231457;
        indicator_dash_selected = 2131231458;
        indicator_dash_unselected = 2131231459;
        indicator_round_square_selected = 2131231460;
        indicator_round_square_unselected = 2131231461;
        indicator_square_selected = 2131231462;
        indicator_square_unselected = 2131231463;
    }
}
