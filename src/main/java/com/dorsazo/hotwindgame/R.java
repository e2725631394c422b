package com.dorsazo.hotwindgame;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int qrview_background_color = 2130837675;
        public static final int qrview_content = 2130837676;
        public static final int qrview_foreground_color = 2130837677;

        private attr() {
        }
    }

    public static final class color {
        public static final int black = 2130968606;
        public static final int colorAccent = 2130968615;
        public static final int colorPrimary = 2130968616;
        public static final int colorPrimaryDark = 2130968617;
        public static final int white = 2130968664;
        public static final int yellow = 2130968665;

        private color() {
        }
    }

    public static final class dimen {
        public static final int fab_margin = 2131034193;
        public static final int loadfailedsize = 2131034201;
        public static final int luckdraw_marginBottom = 2131034202;
        public static final int luckdraw_marginLeft = 2131034203;
        public static final int luckdraw_marginRight = 2131034204;
        public static final int luckdraw_marginTop = 2131034205;
        public static final int resultsize = 2131034221;
        public static final int usericonsize = 2131034230;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int award = 2131099732;
        public static final int awardballs = 2131099733;
        public static final int bg_h = 2131099734;
        public static final int bg_hot_hv = 2131099735;
        public static final int bg_v = 2131099736;
        public static final int bjballs_h = 2131099737;
        public static final int bjballs_v = 2131099738;
        public static final int coin = 2131099739;
        public static final int cricle1 = 2131099740;
        public static final int cricle2 = 2131099741;
        public static final int cricle3 = 2131099742;
        public static final int first = 2131099744;
        public static final int game_light = 2131099745;
        public static final int hotwind_bar = 2131099746;
        public static final int hotwind_choujiang = 2131099747;
        public static final int hotwind_erdengjiang = 2131099748;
        public static final int hotwind_hong = 2131099749;
        public static final int hotwind_hong_selected = 2131099750;
        public static final int hotwind_huang = 2131099751;
        public static final int hotwind_huang_selected = 2131099752;
        public static final int hotwind_logo = 2131099753;
        public static final int hotwind_pan = 2131099754;
        public static final int hotwind_sandengjiang = 2131099755;
        public static final int hotwind_selected = 2131099756;
        public static final int hotwind_shenmijiangpin = 2131099757;
        public static final int hotwind_sudokubj = 2131099758;
        public static final int hotwind_unselected = 2131099759;
        public static final int hotwind_xydzhpan = 2131099760;
        public static final int hotwind_yidengjiang = 2131099761;
        public static final int ic_launcher = 2131099762;
        public static final int iconaward = 2131099765;
        public static final int light_h = 2131099766;
        public static final int light_n = 2131099767;
        public static final int luckdraw_bg_v = 2131099770;
        public static final int result = 2131099783;
        public static final int result_bg = 2131099784;
        public static final int select = 2131099785;
        public static final int three = 2131099786;
        public static final int touxiang = 2131099789;
        public static final int tu = 2131099790;
        public static final int tu1 = 2131099791;
        public static final int tu2 = 2131099792;
        public static final int tu3 = 2131099793;
        public static final int tu4 = 2131099794;
        public static final int tu5 = 2131099795;
        public static final int tu6 = 2131099796;
        public static final int tu7 = 2131099797;
        public static final int tu8 = 2131099798;
        public static final int tu9 = 2131099799;
        public static final int two = 2131099800;
        public static final int userimage = 2131099801;
        public static final int yuan_blue = 2131099802;
        public static final int yuan_blue_new = 2131099803;
        public static final int yuan_red = 2131099804;
        public static final int yuan_red_new = 2131099805;
        public static final int yuan_yellow = 2131099806;
        public static final int yuan_yellow_new = 2131099807;
        public static final int zhuanquan = 2131099808;
        public static final int zhuanquan1 = 2131099809;
        public static final int zhuanquan2 = 2131099810;
        public static final int zhuanquan3 = 2131099811;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_settings = 2131165207;
        public static final int bottomLinearLayout = 2131165219;
        public static final int contentRelativeLayout = 2131165226;
        public static final int framelayout = 2131165238;
        public static final int gameSurfaceView = 2131165239;
        public static final int leftLinearLayout = 2131165248;
        public static final int mImageView_logo = 2131165253;
        public static final int mJiangPinView0 = 2131165254;
        public static final int mJiangPinView1 = 2131165255;
        public static final int mJiangPinView10 = 2131165256;
        public static final int mJiangPinView2 = 2131165257;
        public static final int mJiangPinView3 = 2131165258;
        public static final int mJiangPinView4 = 2131165259;
        public static final int mJiangPinView5 = 2131165260;
        public static final int mJiangPinView6 = 2131165261;
        public static final int mJiangPinView7 = 2131165262;
        public static final int mJiangPinView8 = 2131165263;
        public static final int mJiangPinView9 = 2131165264;
        public static final int mUserFrameLayout = 2131165265;
        public static final int mballsFrameLayout = 2131165266;
        public static final int progressBar1 = 2131165278;
        public static final int rightLinearLayout = 2131165282;
        public static final int textView1 = 2131165317;
        public static final int toastView1 = 2131165322;
        public static final int topLinearLayout = 2131165324;
        public static final int userIcon = 2131165329;
        public static final int userName = 2131165330;
        public static final int webview = 2131165331;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_blue_balls_hw = 2131296284;
        public static final int activity_main = 2131296285;
        public static final int ballsresult = 2131296286;
        public static final int ballwait = 2131296287;
        public static final int content_main = 2131296288;
        public static final int dialog = 2131296289;
        public static final int gamewebview = 2131296291;
        public static final int happydelivery = 2131296292;
        public static final int hotwind_content_main = 2131296293;
        public static final int hotwind_light_layout = 2131296294;
        public static final int hotwind_luckdraw = 2131296295;
        public static final int iconresult_layout = 2131296296;
        public static final int loadtext = 2131296297;
        public static final int luckdrawwait = 2131296298;
        public static final int mainactivity = 2131296299;
        public static final int wait = 2131296320;

        private layout() {
        }
    }

    public static final class menu {
        public static final int menu_main = 2131361792;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131427328;
        public static final int ic_launcher_round = 2131427329;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int balls_win = 2131492864;
        public static final int coin = 2131492865;
        public static final int game_big_win_coins = 2131492866;
        public static final int game_classic_bg = 2131492868;
        public static final int game_coins_fly = 2131492870;
        public static final int luckdraw_run = 2131492872;
        public static final int luckdraw_win = 2131492873;

        private raw() {
        }
    }

    public static final class string {
        public static final int action_settings = 2131558431;
        public static final int app_name = 2131558432;
        public static final int loadfailedtext = 2131558433;

        private string() {
        }
    }

    public static final class styleable {
        public static final int EarlQRView_qrview_background_color = 0;
        public static final int EarlQRView_qrview_content = 1;
        public static final int EarlQRView_qrview_foreground_color = 2;
        public static final int[] EarlQRView = {2130837675, 2130837676, 2130837677};

        private styleable() {
        }
    }

    public static final class anim {
        public static final int fade = 2130771978;
        public static final int hold = 2130771979;

        private anim() {
        }
    }
}
