/*
 * Gathers view ids for findViewById in one place, in two groups: fixed literal values, and values
 * read from R.id. The literal fields sit in ascending order of value. Each unnamed literal spells
 * its value in hex; the named literals follow the same order but carry a role name instead. Every
 * field is public, static and not final, so any code can reassign it, which changes the id that
 * every later lookup uses, and no field can serve as a switch case label.
 */
package com.elneria.endanxiety.fragments;

// Resource ids of views.
// Ids without a known role are named after their resource id.

abstract public class ViewIds
{
    /**
     * Worked example: 2131361795 in hex is 0x7f0a0003, matching the name. A literal value stays
     * fixed even if the resource table is rebuilt with other ids.
     */
    public static int id_7f0a0003 = 2131361795;
    public static int id_7f0a0004 = 2131361796;
    public static int id_7f0a0005 = 2131361797;
    public static int id_7f0a0007 = 2131361799;

    public static int id_7f0a000a = 2131361802;
    public static int id_7f0a000b = 2131361803;
    public static int id_7f0a004c = 2131361868;
    public static int id_7f0a004d = 2131361869;

    public static int id_7f0a004e = 2131361870;
    public static int id_7f0a00a3 = 2131361955;
    public static int id_7f0a00a4 = 2131361956;
    /**
     * Named literal 2131361961, placed between id_7f0a00a4 and id_7f0a00b7 in value order.
     * InstructionsFragment accepts a null lookup for this id and shifts the view only when one is
     * found.
     */
    public static int extraButton = 2131361961;


    public static int id_7f0a00b7 = 2131361975;
    /**
     * InstructionsFragment assigns the view found with this id to a WebView variable, so whatever
     * carries this id must be a WebView. A mismatch throws inside that fragment's try block and is
     * only printed.
     */
    public static int instructionsWebView = 2131361977;
    public static int id_7f0a00ba = 2131361978;
    public static int id_7f0a00bb = 2131361979;

    public static int id_7f0a00bc = 2131361980;
    public static int id_7f0a00bd = 2131361981;
    public static int id_7f0a00dc = 2131362012;
    public static int id_7f0a00dd = 2131362013;

    public static int id_7f0a00de = 2131362014;
    public static int id_7f0a00df = 2131362015;
    public static int id_7f0a00e0 = 2131362016;
    public static int id_7f0a00e1 = 2131362017;

    public static int id_7f0a00e2 = 2131362018;
    public static int id_7f0a00e3 = 2131362019;
    public static int id_7f0a00e4 = 2131362020;
    public static int id_7f0a00e5 = 2131362021;

    public static int id_7f0a00e7 = 2131362023;
    public static int id_7f0a00e8 = 2131362024;
    public static int id_7f0a00e9 = 2131362025;
    public static int id_7f0a00ea = 2131362026;

    public static int id_7f0a00eb = 2131362027;
    public static int id_7f0a00ec = 2131362028;
    public static int id_7f0a00ed = 2131362029;
    public static int id_7f0a00ee = 2131362030;

    public static int id_7f0a00ef = 2131362031;
    public static int id_7f0a00f0 = 2131362032;
    /**
     * The values jump from id_7f0a00f0 to id_7f0a00fb. Ids in a gap like this have no field, so
     * reaching one needs a new entry placed in value order.
     */
    public static int id_7f0a00fb = 2131362043;
    public static int id_7f0a00fd = 2131362045;

    public static int id_7f0a00fe = 2131362046;
    public static int id_7f0a00ff = 2131362047;
    public static int id_7f0a0101 = 2131362049;
    public static int id_7f0a0102 = 2131362050;

    public static int id_7f0a0103 = 2131362051;
    public static int id_7f0a0104 = 2131362052;
    public static int id_7f0a0106 = 2131362054;
    public static int id_7f0a0107 = 2131362055;

    public static int id_7f0a0108 = 2131362056;
    public static int id_7f0a0109 = 2131362057;
    public static int id_7f0a010a = 2131362058;
    public static int id_7f0a010c = 2131362060;

    public static int id_7f0a010f = 2131362063;
    public static int id_7f0a0111 = 2131362065;
    public static int id_7f0a011a = 2131362074;
    public static int id_7f0a0128 = 2131362088;

    public static int id_7f0a0129 = 2131362089;
    public static int id_7f0a012d = 2131362093;
    public static int id_7f0a0131 = 2131362097;
    public static int id_7f0a0132 = 2131362098;

    public static int id_7f0a0133 = 2131362099;
    public static int id_7f0a0134 = 2131362100;
    public static int id_7f0a0135 = 2131362101;
    public static int id_7f0a0136 = 2131362102;

    public static int id_7f0a0137 = 2131362103;
    public static int id_7f0a0138 = 2131362104;
    public static int id_7f0a0139 = 2131362105;
    public static int id_7f0a013a = 2131362106;

    public static int id_7f0a0158 = 2131362136;
    public static int id_7f0a015a = 2131362138;
    public static int id_7f0a015b = 2131362139;
    public static int id_7f0a015c = 2131362140;

    public static int id_7f0a015e = 2131362142;
    public static int id_7f0a0160 = 2131362144;

    public static int id_7f0a0161 = 2131362145;
    public static int id_7f0a0162 = 2131362146;
    public static int id_7f0a0163 = 2131362147;
    public static int id_7f0a0164 = 2131362148;

    public static int id_7f0a0165 = 2131362149;
    public static int id_7f0a0166 = 2131362150;
    public static int id_7f0a0167 = 2131362151;
    /**
     * 2131362152 falls between id_7f0a0167 and id_7f0a0169. InstructionsFragment sets a listener
     * on this view with no null check, so the instructions layout must contain it, or onCreateView
     * throws a NullPointerException.
     */
    public static int shareButton = 2131362152;

    public static int id_7f0a0169 = 2131362153;
    public static int id_7f0a016a = 2131362154;
    public static int id_7f0a016b = 2131362155;
    public static int id_7f0a016c = 2131362156;

    public static int id_7f0a016e = 2131362158;
    public static int id_7f0a016f = 2131362159;
    public static int id_7f0a0170 = 2131362160;
    public static int id_7f0a0171 = 2131362161;

    public static int id_7f0a0172 = 2131362162;

    public static int id_7f0a0174 = 2131362164;
    public static int id_7f0a0175 = 2131362165;
    public static int id_7f0a0176 = 2131362166;

    public static int id_7f0a0177 = 2131362167;
    public static int id_7f0a0178 = 2131362168;
    public static int id_7f0a0179 = 2131362169;
    public static int id_7f0a017a = 2131362170;

    public static int id_7f0a017b = 2131362171;
    public static int id_7f0a017c = 2131362172;

    public static int id_7f0a0181 = 2131362177;
    public static int id_7f0a0182 = 2131362178;
    public static int id_7f0a0183 = 2131362179;

    public static int id_7f0a0184 = 2131362180;

    public static int id_7f0a0186 = 2131362182;

    public static int id_7f0a0187 = 2131362183;

    public static int id_7f0a0188 = 2131362184;

    public static int id_7f0a018b = 2131362187;
    public static int id_7f0a018c = 2131362188;
    public static int id_7f0a018d = 2131362189;

    public static int id_7f0a018e = 2131362190;

    public static int id_7f0a018f = 2131362191;

    public static int id_7f0a01a4 = 2131362212;

    public static int id_7f0a01a6 = 2131362214;

    /**
     * The view with this id must be a TextView, because InstructionsFragment sets its typeface and
     * text.
     */
    public static int titleLabel = 2131362237;
    public static int id_7f0a01be = 2131362238;
    public static int id_7f0a01bf = 2131362239;

    public static int id_7f0a01c0 = 2131362240;

    public static int id_7f0a01c1 = 2131362241;

    /**
     * This id must name an ImageButton in the instructions layout. InstructionsFragment changes
     * its image and visibility and sets a click listener on it, all with no null check.
     */
    public static int rateButton = 2131362253;

    public static int id_7f0a01d0 = 2131362256;

    public static int id_7f0a01d1 = 2131362257;
    /**
     * This is the last and highest of the fixed literal values.
     */
    public static int id_7f0a01d2 = 2131362258;

    /**
     * Ids given by the built resource table.
     */
    public static int closeButton = R.id.closeButton;
    /**
     * These are read when ViewIds is first initialized, so unlike the literals above they follow
     * whatever values the current build assigns.
     */
    public static int contactUsText = R.id.contactUsText;
    public static int container = R.id.container;
    /**
     * closeButton, crossButton and shopCloseButton are three separate ids. A view tagged with one
     * of them is not found by a lookup with another.
     */
    public static int crossButton = R.id.crossButton;
    public static int facebookLikeButton = R.id.facebookLikeButton;
    public static int faqButton = R.id.faqButton;
    public static int faqText = R.id.faqText;
    public static int fb_button = R.id.fb_button;
    public static int followTwitterText = R.id.followTwitterText;
    public static int imageMenu = R.id.imageMenu;
    public static int impressionView = R.id.impressionView;
    public static int instructionsButton = R.id.instructionsButton;
    public static int instructionsText = R.id.instructionsText;
    public static int interactTitle = R.id.interactTitle;
    public static int justForYouText = R.id.justForYouText;
    public static int learnMoreText = R.id.learnMoreText;
    public static int likeFacebookButton = R.id.likeFacebookButton;
    public static int likeFacebookText = R.id.likeFacebookText;
    public static int listView = R.id.listView;
    public static int mainSwitch = R.id.mainSwitch;
    public static int menu_button = R.id.menu_button;
    public static int modeInactiveIcon = R.id.modeInactiveIcon;
    public static int modeOneIcon = R.id.modeOneIcon;
    public static int moreButton = R.id.moreButton;
    public static int optionalView = R.id.optionalView;
    public static int privacyButton = R.id.privacyButton;
    public static int privacyText = R.id.privacyText;
    public static int purchaseButton = R.id.purchaseButton;
    public static int rateLaterButton = R.id.rateLaterButton;
    public static int rateMessageText = R.id.rateMessageText;
    public static int rateNoButton = R.id.rateNoButton;
    public static int rateNowButton = R.id.rateNowButton;
    public static int rateThankYouText = R.id.rateThankYouText;
    public static int rateTitleText = R.id.rateTitleText;
    public static int rateYesButton = R.id.rateYesButton;
    public static int restore_button = R.id.restore_button;
    public static int reviewFeedbackLayout = R.id.reviewFeedbackLayout;
    public static int reviewFeedbackText = R.id.reviewFeedbackText;
    public static int reviewRateButton = R.id.reviewRateButton;
    public static int scaleImage = R.id.scaleImage;
    public static int settingsTopDivider = R.id.settingsTopDivider;
    public static int settings_recycler_menu = R.id.settings_recycler_menu;
    public static int settings_recycler_menu_text = R.id.settings_recycler_menu_text;
    public static int shareEmailButton = R.id.shareEmailButton;
    public static int shareEmailText = R.id.shareEmailText;
    public static int shareFacebookButton = R.id.shareFacebookButton;
    public static int shareFacebookText = R.id.shareFacebookText;
    public static int shareFriendsText = R.id.shareFriendsText;
    public static int shareTwitterButton = R.id.shareTwitterButton;
    public static int shareTwitterText = R.id.shareTwitterText;
    public static int shareWhatsAppButton = R.id.shareWhatsAppButton;
    /**
     * shareWhatsAppButton above and shareWhatsappButton here differ only in letter case. They are
     * distinct fields, each bound to its own R.id entry.
     */
    public static int shareWhatsappButton = R.id.shareWhatsappButton;
    public static int shareWhatsappText = R.id.shareWhatsappText;
    public static int shopBackButton = R.id.shopBackButton;
    public static int shopBackDisabled = R.id.shopBackDisabled;
    public static int shopCloseButton = R.id.shopCloseButton;
    public static int shopForwardButton = R.id.shopForwardButton;
    public static int shopForwardDisabled = R.id.shopForwardDisabled;
    public static int shopProgress = R.id.shopProgress;
    public static int shopReloadButton = R.id.shopReloadButton;
    public static int shopTitleText = R.id.shopTitleText;
    public static int shopTopBar = R.id.shopTopBar;
    /**
     * shopWebView, webView and the literal instructionsWebView are separate ids, so a WebView has
     * to be looked up with the id its own layout uses.
     */
    public static int shopWebView = R.id.shopWebView;
    public static int subTitleText = R.id.subTitleText;
    public static int termsButton = R.id.termsButton;
    public static int termsText = R.id.termsText;
    public static int titleText = R.id.titleText;
    public static int twitterFollowButton = R.id.twitterFollowButton;
    public static int unlockButton = R.id.unlockButton;
    public static int valueText = R.id.valueText;
    /**
     * This group is declared in name order, and that order has no effect on the values.
     */
    public static int webView = R.id.webView;
}
