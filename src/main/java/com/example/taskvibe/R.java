package com.example.taskvibe;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int background_gray = 2131034143;
        public static int black = 2131034146;
        public static int card_elevation = 2131034157;
        public static int ic_launcher_background = 2131034210;
        public static int pending_orange = 2131035038;
        public static int purple_500 = 2131035047;
        public static int purple_700 = 2131035048;
        public static int success_green = 2131035055;
        public static int teal_200 = 2131035062;
        public static int teal_700 = 2131035063;
        public static int white = 2131035066;
    }

    public static final class drawable {
        private drawable() {}

        public static int gradient_header = 2131165319;
        public static int ic_launcher_background = 2131165332;
        public static int ic_launcher_foreground = 2131165333;
        public static int logo_taskvibe = 2131165343;
    }

    public static final class id {
        private id() {}

        public static int btnAction = 2131230825;
        public static int btnHistory = 2131230826;
        public static int btnLogin = 2131230827;
        public static int btnOpenLink = 2131230828;
        public static int btnRegister = 2131230829;
        public static int btnSubmitProof = 2131230830;
        public static int edtEmail = 2131230906;
        public static int edtName = 2131230907;
        public static int edtPassword = 2131230908;
        public static int edtProofLink = 2131230909;
        public static int fabWithdraw = 2131230921;
        public static int imgLogo = 2131230962;
        public static int imgLogout = 2131230963;
        public static int imgSplashLogo = 2131230964;
        public static int main = 2131230986;
        public static int rvHistory = 2131231118;
        public static int rvTasks = 2131231119;
        public static int swipeRefresh = 2131231182;
        public static int txtBalance = 2131231235;
        public static int txtDescription = 2131231236;
        public static int txtHistoryAmount = 2131231237;
        public static int txtHistoryDate = 2131231238;
        public static int txtHistoryPix = 2131231239;
        public static int txtHistoryStatus = 2131231240;
        public static int txtRegister = 2131231241;
        public static int txtReward = 2131231242;
        public static int txtTaskTitle = 2131231243;
        public static int txtTitle = 2131231244;
        public static int txtWelcome = 2131231245;
    }

    public static final class layout {
        private layout() {}

        public static int activity_login = 2131427356;
        public static int activity_main = 2131427357;
        public static int activity_proof = 2131427358;
        public static int activity_register = 2131427359;
        public static int activity_splash = 2131427360;
        public static int dialog_history = 2131427377;
        public static int item_history = 2131427380;
        public static int item_task = 2131427381;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;
    }

    public static final class string {
        private string() {}

        public static int api_base_url = 2131689501;
        public static int app_name = 2131689500;
        public static int welcome_msg = 2131689645;
    }

    public static final class style {
        private style() {}

        public static int Base_Theme_TaskVibe = 2131755127;
        public static int Theme_TaskVibe = 2131755705;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
    }
}
