/*
 * Maps layout resources to int fields used for inflation. One group holds fixed literal values;
 * the rest are read from R.layout. The literal values do not follow a rebuilt resource table,
 * while the R.layout fields pick up whatever the build assigns. Every field is static but not
 * final, so any code can reassign it.
 */
package com.elneria.endanxiety.fragments;

// Resource ids of layouts.
// Ids without a known role are named after their resource id.

abstract public class LayoutIds
{
    /**
     * Each literal name spells its value in hex; for example, 2131558443 is 0x7f0d002b.
     */
    public static int layout_7f0d002b = 2131558443;
    public static int layout_7f0d002c = 2131558444;
    public static int layout_7f0d002d = 2131558445;
    public static int layout_7f0d002e = 2131558446;

    public static int layout_7f0d0030 = 2131558448;
    public static int layout_7f0d0031 = 2131558449;
    /**
     * 2131558450 is 0x7f0d0032, the slot between layout_7f0d0031 and layout_7f0d0033.
     * InstructionsFragment inflates it in onCreateView.
     */
    public static int fragmentInstructions = 2131558450;
    public static int layout_7f0d0033 = 2131558451;

    public static int layout_7f0d0034 = 2131558452;

    public static int layout_7f0d0035 = 2131558453;
    public static int layout_7f0d0037 = 2131558455;
    public static int layout_7f0d0038 = 2131558456;
    public static int layout_7f0d0039 = 2131558457;

    public static int layout_7f0d003a = 2131558458;
    public static int layout_7f0d003b = 2131558459;
    public static int layout_7f0d003c = 2131558460;
    public static int layout_7f0d003d = 2131558461;

    public static int layout_7f0d003e = 2131558462;
    public static int layout_7f0d003f = 2131558463;

    /**
     * These fields are read from R.layout when LayoutIds is first initialized, not fixed in this
     * source.
     */
    public static int activityRate = R.layout.activity_rate;
    public static int activityReview = R.layout.activity_review;
    public static int activityShare = R.layout.activity_share;
    public static int activityShop = R.layout.activity_shop;
    public static int discountLayout = R.layout.activity_unlock_discount;
    public static int unlockLayout = R.layout.activity_unlock;
    public static int fragmentMore = R.layout.fragment_more;
    public static int interactLayout = R.layout.fragment_interact;
    public static int settings_footer_view = R.layout.settings_footer_view;
    public static int settings_fragment = R.layout.settings_fragment;
    public static int settings_main_list_item_view = R.layout.settings_main_list_item_view;
    public static int settings_submenu = R.layout.settings_submenu;
}
