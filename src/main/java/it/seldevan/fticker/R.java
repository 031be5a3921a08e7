package it.seldevan.fticker;

public final class R {
    public static final class anim {
        public static final int cycle_7=0x7f040000;
        public static final int fade=0x7f040001;
        public static final int hold=0x7f040002;
        public static final int hyperspace_in=0x7f040003;
        public static final int hyperspace_out=0x7f040004;
        public static final int layout_animation_row_left_slide=0x7f040005;
        public static final int layout_animation_row_right_slide=0x7f040006;
        public static final int layout_animation_table=0x7f040007;
        public static final int layout_bottom_to_top_slide=0x7f040008;
        public static final int layout_grid_fade=0x7f040009;
        public static final int layout_grid_inverse_fade=0x7f04000a;
        public static final int layout_random_fade=0x7f04000b;
        public static final int layout_wave_scale=0x7f04000c;
        public static final int push_left_in=0x7f04000d;
        public static final int push_left_out=0x7f04000e;
        public static final int push_up_in=0x7f04000f;
        public static final int push_up_out=0x7f040010;
        public static final int shake=0x7f040011;
        public static final int slide_in_from_bottom=0x7f040012;
        public static final int slide_in_from_top=0x7f040013;
        public static final int slide_left=0x7f040014;
        public static final int slide_out_to_bottom=0x7f040015;
        public static final int slide_out_to_top=0x7f040016;
        public static final int slide_right=0x7f040017;
        public static final int slide_top_to_bottom=0x7f040018;
        public static final int wave_scale=0x7f040019;
        public static final int zoom_enter=0x7f04001a;
        public static final int zoom_exit=0x7f04001b;
    }
    public static final class attr {
        public static final int ptrAdapterViewBackground=0x7f010010;
        public static final int ptrAnimationStyle=0x7f01000c;
        public static final int ptrDrawable=0x7f010006;
        public static final int ptrDrawableBottom=0x7f010012;
        public static final int ptrDrawableEnd=0x7f010008;
        public static final int ptrDrawableStart=0x7f010007;
        public static final int ptrDrawableTop=0x7f010011;
        public static final int ptrHeaderBackground=0x7f010001;
        public static final int ptrHeaderSubTextColor=0x7f010003;
        public static final int ptrHeaderTextColor=0x7f010002;
        public static final int ptrMode=0x7f010004;
        public static final int ptrListViewExtrasEnabled=0x7f01000e;
        public static final int ptrOverScroll=0x7f010009;
        public static final int ptrRefreshableViewBackground=0x7f010000;
        public static final int ptrRotateDrawableWhilePulling=0x7f01000f;
        public static final int ptrScrollingWhileRefreshingEnabled=0x7f01000d;
        public static final int ptrShowIndicator=0x7f010005;
        public static final int ptrHeaderTextAppearance=0x7f01000a;
        public static final int ptrSubHeaderTextAppearance=0x7f01000b;
    }
    public static final class dimen {
        public static final int header_footer_left_right_padding=0x7f060003;
        public static final int header_footer_top_bottom_padding=0x7f060004;
        public static final int indicator_corner_radius=0x7f060001;
        public static final int indicator_internal_padding=0x7f060002;
        public static final int indicator_right_padding=0x7f060000;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int button_blue=0x7f020001;
        public static final int default_ptr_flip=0x7f020002;
        public static final int default_ptr_rotate=0x7f020003;
        public static final int header=0x7f020004;
        public static final int ic_action_search=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int ic_menu_refresh=0x7f020007;
        public static final int icon96=0x7f020008;
        public static final int indicator_arrow=0x7f020009;
        public static final int indicator_bg_bottom=0x7f02000a;
        public static final int indicator_bg_top=0x7f02000b;
    }
    public static final class id {
        public static final int adView=0x7f05001f;
        public static final int adViewContainer=0x7f05001d;
        public static final int both=0x7f050003;
        public static final int buttonConnect=0x7f050012;
        public static final int disabled=0x7f050000;
        public static final int disclaimer=0x7f050014;
        public static final int exit=0x7f050020;
        public static final int flip=0x7f050008;
        public static final int gridview=0x7f050009;
        public static final int inputPassword=0x7f050011;
        public static final int inputUsername=0x7f05000f;
        public static final int logout=0x7f050021;
        public static final int manualOnly=0x7f050004;
        public static final int pullDownFromTop=0x7f050005;
        public static final int pullFromEnd=0x7f050002;
        public static final int pullFromStart=0x7f050001;
        public static final int pullUpFromBottom=0x7f050006;
        public static final int pull_to_refresh_image=0x7f050015;
        public static final int pull_to_refresh_progress=0x7f050016;
        public static final int pull_to_refresh_sub_text=0x7f050018;
        public static final int pull_to_refresh_text=0x7f050017;
        public static final int relativeLayout1=0x7f05000c;
        public static final int rotate=0x7f050007;
        public static final int scrollview=0x7f05000b;
        public static final int statusBar=0x7f05001c;
        public static final int statusBarText=0x7f05001e;
        public static final int textPassword=0x7f050010;
        public static final int textTerms=0x7f050013;
        public static final int textUsername=0x7f05000e;
        public static final int textView1=0x7f05001a;
        public static final int titleBar=0x7f050019;
        public static final int titleTicker=0x7f05000d;
        public static final int webView1=0x7f05001b;
        public static final int webview=0x7f05000a;
    }
    public static final class layout {
        public static final int home=0x7f030000;
        public static final int pull_to_refresh_header_horizontal=0x7f030001;
        public static final int pull_to_refresh_header_vertical=0x7f030002;
        public static final int streamer=0x7f030003;
    }
    public static final class menu {
        public static final int menu_home=0x7f090000;
        public static final int menu_stream=0x7f090001;
    }
    public static final class string {
        public static final int analyzing_profile=0x7f070018;
        public static final int app_name=0x7f070006;
        public static final int connect=0x7f070010;
        public static final int connecting_to_facebook=0x7f070013;
        public static final int connection_error=0x7f07000a;
        public static final int cookie_set=0x7f070015;
        public static final int creating_cookie=0x7f070014;
        public static final int disclaimer=0x7f07000e;
        public static final int downloading_realtime_stream=0x7f070019;
        public static final int exit=0x7f07000f;
        public static final int logged_to_profile=0x7f070017;
        public static final int logging_in=0x7f070016;
        public static final int login_failed=0x7f070009;
        public static final int login_too_often=0x7f070011;
        public static final int logout=0x7f07001c;
        public static final int password_facebook=0x7f07000c;
        public static final int pull_to_refresh_from_bottom_pull_label=0x7f070003;
        public static final int pull_to_refresh_from_bottom_refreshing_label=0x7f070005;
        public static final int pull_to_refresh_from_bottom_release_label=0x7f070004;
        public static final int pull_to_refresh_pull_label=0x7f070000;
        public static final int pull_to_refresh_refreshing_label=0x7f070002;
        public static final int pull_to_refresh_release_label=0x7f070001;
        public static final int pulltoupdate=0x7f07001b;
        public static final int realtime_stream_displayed=0x7f07001a;
        public static final int status_bar=0x7f070012;
        public static final int terms_conditions=0x7f07000d;
        public static final int title_activity_home=0x7f070008;
        public static final int title_activity_streamer=0x7f070007;
        public static final int username_facebook=0x7f07000b;
    }
    public static final class style {
        public static final int AppTheme=0x7f080000;
        public static final int small_textStyle=0x7f080004;
        public static final int small_textStyleBig=0x7f080006;
        public static final int small_textStyleBigNoColor=0x7f080007;
        public static final int small_textStyleNoColor=0x7f080005;
        public static final int small_textStyleSmall=0x7f080008;
        public static final int small_textStyleSmallNoColor=0x7f080009;
        public static final int textStyle=0x7f080001;
        public static final int textStyleBig=0x7f080002;
        public static final int textStyleSmall=0x7f080003;
    }
    public static final class styleable {
        public static final int[] PullToRefresh = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011, 0x7f010012
        };
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
    };
}
