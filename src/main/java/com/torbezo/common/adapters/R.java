package com.torbezo.common.adapters;

public final class R {
    public static final class attr {
        public static final int actionBarDivider=0x7f010027;
        public static final int actionBarItemBackground=0x7f010028;
        public static final int actionBarSize=0x7f010026;
        public static final int actionBarSplitStyle=0x7f010024;
        public static final int actionBarStyle=0x7f010023;
        public static final int actionBarTabBarStyle=0x7f010020;
        public static final int actionBarTabStyle=0x7f01001f;
        public static final int actionBarTabTextStyle=0x7f010021;
        public static final int actionBarWidgetTheme=0x7f010025;
        public static final int actionButtonStyle=0x7f010053;
        public static final int actionDropDownStyle=0x7f010052;
        public static final int actionMenuTextAppearance=0x7f010029;
        public static final int actionMenuTextColor=0x7f01002a;
        public static final int actionModeBackground=0x7f01002d;
        public static final int actionModeCloseButtonStyle=0x7f01002c;
        public static final int actionModeCloseDrawable=0x7f01002f;
        public static final int actionModePopupWindowStyle=0x7f010031;
        public static final int actionModeShareDrawable=0x7f010030;
        public static final int actionModeSplitBackground=0x7f01002e;
        public static final int actionModeStyle=0x7f01002b;
        public static final int actionOverflowButtonStyle=0x7f010022;
        public static final int activityChooserViewStyle=0x7f01005f;
        public static final int background=0x7f010000;
        public static final int backgroundSplit=0x7f010001;
        public static final int backgroundStacked=0x7f01000c;
        public static final int customNavigationLayout=0x7f01000d;
        public static final int displayOptions=0x7f010007;
        public static final int divider=0x7f010002;
        public static final int dividerVertical=0x7f010051;
        public static final int dropDownListViewStyle=0x7f010055;
        public static final int dropdownListPreferredItemHeight=0x7f010057;
        public static final int expandActivityOverflowButtonDrawable=0x7f010014;
        public static final int height=0x7f010003;
        public static final int homeAsUpIndicator=0x7f010054;
        public static final int homeLayout=0x7f01000e;
        public static final int icon=0x7f01000a;
        public static final int iconifiedByDefault=0x7f01001d;
        public static final int indeterminateProgressStyle=0x7f010010;
        public static final int initialActivityCount=0x7f010013;
        public static final int itemPadding=0x7f010012;
        public static final int listPopupWindowStyle=0x7f01005e;
        public static final int listPreferredItemHeightSmall=0x7f01004b;
        public static final int listPreferredItemPaddingLeft=0x7f01004c;
        public static final int listPreferredItemPaddingRight=0x7f01004d;
        public static final int logo=0x7f01000b;
        public static final int navigationMode=0x7f010006;
        public static final int popupMenuStyle=0x7f010056;
        public static final int progressBarPadding=0x7f010011;
        public static final int progressBarStyle=0x7f01000f;
        public static final int queryHint=0x7f01001e;
        public static final int searchDropdownBackground=0x7f01003e;
        public static final int searchResultListItemHeight=0x7f010048;
        public static final int searchViewCloseIcon=0x7f01003f;
        public static final int searchViewEditQuery=0x7f010043;
        public static final int searchViewEditQueryBackground=0x7f010044;
        public static final int searchViewGoIcon=0x7f010040;
        public static final int searchViewSearchIcon=0x7f010041;
        public static final int searchViewTextField=0x7f010045;
        public static final int searchViewTextFieldRight=0x7f010046;
        public static final int searchViewVoiceIcon=0x7f010042;
        public static final int selectableItemBackground=0x7f010033;
        public static final int spinnerDropDownItemStyle=0x7f01003c;
        public static final int subtitle=0x7f010009;
        public static final int subtitleTextStyle=0x7f010004;
        public static final int textAppearanceLargePopupMenu=0x7f010035;
        public static final int textAppearanceListItemSmall=0x7f01004e;
        public static final int textAppearanceSearchResultSubtitle=0x7f01004a;
        public static final int textAppearanceSearchResultTitle=0x7f010049;
        public static final int textAppearanceSmallPopupMenu=0x7f010036;
        public static final int textColorSearchUrl=0x7f010047;
        public static final int title=0x7f010008;
        public static final int titleTextStyle=0x7f010005;
        public static final int windowActionBar=0x7f01005a;
        public static final int windowActionBarOverlay=0x7f01005b;
        public static final int windowSplitActionBar=0x7f01005d;
    }
    public static final class bool {
    }
    public static final class color {
    }
    public static final class dimen {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020083;
    }
    public static final class id {
        public static final int disableHome=0x7f070008;
        public static final int edit_query=0x7f070026;
        public static final int homeAsUp=0x7f070005;
        public static final int listMode=0x7f070001;
        public static final int normal=0x7f070000;
        public static final int showCustom=0x7f070007;
        public static final int showHome=0x7f070004;
        public static final int showTitle=0x7f070006;
        public static final int tabMode=0x7f070002;
        public static final int useLogo=0x7f070003;
    }
    public static final class integer {
    }
    public static final class layout {
    }
    public static final class string {
        public static final int app_name=0x7f0a0028;
    }
    public static final class style {
    }
    public static final class styleable {
        public static final int[] View = { 0x1010063, 0x1010064, 0x1010065, 0x1010066, 0x1010067, 0x1010068, 0x1010069, 0x101007f, 0x10100d0, 0x10100d1, 0x10100d2, 0x10100d3, 0x10100d4, 0x10100d5, 0x10100d6, 0x10100d7, 0x10100d8, 0x10100d9, 0x10100da, 0x10100db, 0x10100dc, 0x10100dd, 0x10100de, 0x10100df, 0x10100e0, 0x10100e1, 0x10100e2, 0x10100e3, 0x10100e4, 0x10100e5, 0x10100e6, 0x10100e7, 0x10100e8, 0x10100e9, 0x101013f, 0x1010140, 0x1010215, 0x1010216, 0x101024e, 0x101025e, 0x101026f, 0x1010273, 0x10102a8, 0x10102a9, 0x10102aa };
        public static final int View_android_focusable = 18;
    };
}
