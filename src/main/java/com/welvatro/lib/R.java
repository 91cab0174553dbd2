package com.welvatro.lib;

/** WARNING! It is generated! */
public final class R {
    public static final class drawable {
        public static final int dialog_gradient_hover=0x7f02008b;
        public static final int dialog_gradient_normal=0x7f02008c;
        public static final int dialog_selector=0x7f02008d;
    }
    public static final class id {
        public static final int dialog_element_title=0x7f060051;
        public static final int dialog_modal_list=0x7f06004f;
        public static final int dialog_modal_list_extra=0x7f060050;
        public static final int pager=0x7f060044;
        public static final int spinner_icon=0x7f060059;
        public static final int spinner_display=0x7f06005a;
        public static final int title=0x7f060052;
        public static final int drawer_layout=0x7f060053;
        public static final int content_frame=0x7f060054;
        public static final int left_drawer=0x7f060055;
    }
    public static final class layout {
        public static final int dialog_modal=0x7f030018;
        public static final int dialog_modal_element=0x7f030019;
        public static final int spinner_element=0x7f030020;
        public static final int fragment_tabs_pager=0x7f03001c;
        public static final int fragment_activity_side_menu=0x7f03001b;
        public static final int drawer_list_item=0x7f03001a;
    }
    public static final class string {
        public static final int app_name=0x7f09000d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001; 
    }
}
