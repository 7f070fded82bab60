package com.valnefen.mysasymobile;

public final class R {
    private R() {}
    public static final class anim {
        private anim() {}

        public static int slide_down = 2130772016;

        public static int slide_up = 2130772017;
    }

    public static final class attr {
        private attr() {}

        public static int selected_background_color = 2130904167;

        public static int selected_font = 2130904168;

        public static int selected_text_color = 2130904169;

        public static int unSelected_background_color = 2130904492;

        public static int unSelected_font = 2130904493;

        public static int unSelected_text_color = 2130904494;
    }

    public static final class color {
        private color() {}

        public static int colorAccent = 2131034163;

        public static int colorBackgroundCountdown = 2131034164;

        public static int colorBackgroundGray = 2131034165;

        public static int colorBackgroundImage = 2131034166;

        public static int colorBackgroundInputGray = 2131034167;

        public static int colorBackgroundPink = 2131034168;

        public static int colorBackgroundRightArrow = 2131034169;

        public static int colorBackgroundWalkthroughMeasurement = 2131034170;

        public static int colorBlack = 2131034171;

        public static int colorCompensationEasyBlue = 2131034172;

        public static int colorCompensationEasyGreen = 2131034173;

        public static int colorCompensationEasyRed = 2131034174;

        public static int colorCompensationHardBlue = 2131034175;

        public static int colorCompensationHardGreen = 2131034176;

        public static int colorCompensationHardRed = 2131034177;

        public static int colorCompensationMediumBlue = 2131034178;

        public static int colorCompensationMediumGreen = 2131034179;

        public static int colorCompensationMediumRed = 2131034180;

        public static int colorDarkGray = 2131034181;

        public static int colorFacebookBlue = 2131034182;

        public static int colorGoogleBlue = 2131034183;

        public static int colorGreen = 2131034184;

        public static int colorLightGray = 2131034185;

        public static int colorPrimary = 2131034186;

        public static int colorPrimaryDark = 2131034187;

        public static int colorProgressBlueDark = 2131034188;

        public static int colorProgressBlueLight = 2131034189;

        public static int colorRed = 2131034190;

        public static int colorSeekBarUnselected = 2131034191;

        public static int colorStravaOrange = 2131034192;

        public static int colorWhite = 2131034193;

        public static int color_grey = 2131034194;
    }

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 2131099729;

        public static int activity_vertical_margin = 2131099730;

        public static int custom_segement_height = 2131099763;
    }

    public static final class drawable {
        private drawable() {}

        public static int background_button_facebook_blue = 2131165306;

        public static int background_button_google_blue = 2131165307;

        public static int background_button_gray = 2131165308;

        public static int background_button_red = 2131165309;

        public static int background_button_strava_orange = 2131165310;

        public static int background_circle_gray = 2131165311;

        public static int background_circle_red = 2131165312;

        public static int background_image_round_background = 2131165313;

        public static int background_image_round_bottom_background = 2131165314;

        public static int background_image_round_top_background = 2131165315;

        public static int background_input_gray = 2131165316;

        public static int background_layout_round_countdown_background = 2131165317;

        public static int background_layout_round_image_background = 2131165318;

        public static int background_layout_round_image_bottom_background = 2131165319;

        public static int background_layout_round_image_red = 2131165320;

        public static int background_layout_round_image_top_background = 2131165321;

        public static int background_layout_round_social_background = 2131165322;

        public static int background_layout_round_walkthrough_measurement_background = 2131165323;

        public static int background_progress_bar_circular_blue = 2131165324;

        public static int background_progress_bar_circular_red = 2131165325;

        public static int background_walkthrough_gradient = 2131165326;

        public static int dot_selected_black = 2131165380;

        public static int dot_selected_white = 2131165381;

        public static int dot_unselected_dark_gray = 2131165382;

        public static int dot_unselected_light_gray = 2131165383;

        public static int ic_arrow_back_black_24dp = 2131165387;

        public static int ic_arrow_back_white_24dp = 2131165388;

        public static int ic_arrow_downward_green_24dp = 2131165389;

        public static int ic_arrow_downward_red_24dp = 2131165390;

        public static int ic_arrow_upward_green_24dp = 2131165391;

        public static int ic_arrow_upward_red_24dp = 2131165392;

        public static int ic_battery_100_black_24dp = 2131165393;

        public static int ic_battery_20_black_24dp = 2131165394;

        public static int ic_battery_50_black_24dp = 2131165395;

        public static int ic_battery_90_black_24dp = 2131165396;

        public static int ic_check_circle_green_24dp = 2131165403;

        public static int ic_close_black_36dp = 2131165406;

        public static int ic_close_white_36dp = 2131165407;

        public static int ic_dashboard_black_24dp = 2131165408;

        public static int ic_flash_on_yellow_24dp = 2131165411;

        public static int ic_history_black_24dp = 2131165412;

        public static int ic_home_black_24dp = 2131165413;

        public static int ic_info_outline_black_24dp = 2131165414;

        public static int ic_info_outline_gray_36dp = 2131165415;

        public static int ic_info_outline_red_24dp = 2131165416;

        public static int ic_info_outline_red_36dp = 2131165417;

        public static int ic_info_outline_white_24dp = 2131165418;

        public static int ic_info_outline_white_36dp = 2131165419;

        public static int ic_keyboard_arrow_right_gray_24dp = 2131165420;

        public static int ic_keyboard_arrow_right_red_12dp = 2131165421;

        public static int ic_launcher_background = 2131165423;

        public static int ic_launcher_foreground = 2131165424;

        public static int ic_notifications_black_24dp = 2131165433;

        public static int ic_pause_circle_filled_red_72dp = 2131165434;

        public static int ic_play_circle_filled_gray_72dp = 2131165435;

        public static int ic_play_circle_filled_red_72dp = 2131165436;

        public static int ic_settings_black_24dp = 2131165438;

        public static int ic_settings_black_36dp = 2131165439;

        public static int ic_settings_white_24dp = 2131165440;

        public static int ic_stop_red_72dp = 2131165441;

        public static int ic_track_changes_black_24dp = 2131165442;

        public static int ic_volume_up_red_36dp = 2131165443;

        public static int image_activity_type_active_regeneration = 2131165444;

        public static int image_activity_type_free_time = 2131165445;

        public static int image_activity_type_race = 2131165446;

        public static int image_activity_type_training = 2131165447;

        public static int image_dashboard_paired_blast = 2131165448;

        public static int image_dashboard_paired_hearth = 2131165449;

        public static int image_dashboard_paired_rocket = 2131165450;

        public static int image_dashboard_paired_time = 2131165451;

        public static int image_dashboard_unpaired_bluetooth = 2131165452;

        public static int image_hearth_circle = 2131165453;

        public static int image_helper_compensation_cz = 2131165454;

        public static int image_helper_compensation_en_de = 2131165455;

        public static int image_helper_functional_age_cz = 2131165456;

        public static int image_helper_functional_age_en_de = 2131165457;

        public static int image_helper_training_profile_cz = 2131165458;

        public static int image_helper_training_profile_de = 2131165459;

        public static int image_helper_training_profile_en = 2131165460;

        public static int image_hrm = 2131165461;

        public static int image_measurement_metadata_health_level = 2131165462;

        public static int image_measurement_metadata_menstruation_level = 2131165463;

        public static int image_measurement_metadata_muscle_fatigue = 2131165464;

        public static int image_measurement_metadata_note = 2131165465;

        public static int image_measurement_metadata_sleep_quality = 2131165466;

        public static int image_measurement_metadata_stress_level = 2131165467;

        public static int image_measurement_walkthrough_first_item = 2131165468;

        public static int image_measurement_walkthrough_fourth_item = 2131165469;

        public static int image_measurement_walkthrough_second_item = 2131165470;

        public static int image_measurement_walkthrough_third_item = 2131165471;

        public static int image_own_hrm = 2131165472;

        public static int image_pair_hrm = 2131165473;

        public static int image_person_lay_dark_gray = 2131165474;

        public static int image_person_stand_dark_gray = 2131165475;

        public static int image_person_stand_light_gray = 2131165476;

        public static int image_pulse = 2131165478;

        public static int image_push_up = 2131165479;

        public static int image_social = 2131165480;

        public static int image_triexpert = 2131165481;

        public static int image_unpaired_hrm = 2131165482;

        public static int image_wet_hrm = 2131165483;

        public static int logo_facebook = 2131165484;

        public static int logo_facebook_group = 2131165485;

        public static int logo_facebook_group_two = 2131165486;

        public static int logo_facebook_two = 2131165487;

        public static int logo_instagram = 2131165488;

        public static int logo_instagram_two = 2131165489;

        public static int logo_valnefen_small = 2131165490;

        public static int logo_youtube = 2131165491;

        public static int logo_youtube_two = 2131165492;

        public static int normal_btn = 2131165553;

        public static int progress_bar_circular_blue = 2131165567;

        public static int progress_bar_circular_red = 2131165568;

        public static int progress_circle = 2131165569;

        public static int progress_circle_blue = 2131165570;

        public static int progress_circle_green = 2131165571;

        public static int progress_circle_red = 2131165572;

        public static int rocket = 2131165573;

        public static int rounded_border = 2131165574;

        public static int rounded_border_btn_left = 2131165575;

        public static int rounded_border_btn_right = 2131165576;

        public static int seekbar_thumb = 2131165578;
    }

    public static final class font {
        private font() {}

        public static int roboto_medium = 2131230720;

        public static int roboto_regular = 2131230721;
    }

    public static final class id {
        private id() {}

        public static int action_setting = 2131296325;

        public static int afternoon = 2131296333;

        public static int animationGraph = 2131296342;

        public static int btn_free_trial_promo_accept = 2131296383;

        public static int buttonAccountRegistrationContinue = 2131296385;

        public static int buttonAgain = 2131296386;

        public static int buttonBanner = 2131296387;

        public static int buttonCallSupport = 2131296388;

        public static int buttonConfirmError = 2131296389;

        public static int buttonContinue = 2131296390;

        public static int buttonDashboardUnpairedBuyDiscountedHrm = 2131296391;

        public static int buttonDoBirth = 2131296392;

        public static int buttonDoLogin = 2131296393;

        public static int buttonDoRegistration = 2131296394;

        public static int buttonDoResetPasswordDone = 2131296395;

        public static int buttonDoResetPasswordRequest = 2131296396;

        public static int buttonDoSex = 2131296397;

        public static int buttonEmailSupport = 2131296398;

        public static int buttonFacebook = 2131296399;

        public static int buttonFirstMeasurementPack = 2131296400;

        public static int buttonGoogle = 2131296401;

        public static int buttonLogin = 2131296402;

        public static int buttonMore = 2131296403;

        public static int buttonOpenPurchases = 2131296404;

        public static int buttonPair = 2131296405;

        public static int buttonPay = 2131296407;

        public static int buttonRegistration = 2131296408;

        public static int buttonSend = 2131296409;

        public static int buttonSetting = 2131296410;

        public static int buttonStrava = 2131296411;

        public static int buttonSuccess = 2131296412;

        public static int buttonToken = 2131296413;

        public static int buttonUnpair = 2131296414;

        public static int buttonUnpairedBuyTriexpert = 2131296415;

        public static int buttonWalkthroughLogin = 2131296416;

        public static int buttonWalkthroughRegistration = 2131296417;

        public static int container = 2131296458;

        public static int containerAbout = 2131296459;

        public static int containerAgain = 2131296460;

        public static int containerAge = 2131296461;

        public static int containerAvailable = 2131296462;

        public static int containerBanner = 2131296463;

        public static int containerBannerProgress = 2131296464;

        public static int containerBlog = 2131296465;

        public static int containerBlogEight = 2131296466;

        public static int containerBlogFifth = 2131296467;

        public static int containerBlogFirst = 2131296468;

        public static int containerBlogFourth = 2131296469;

        public static int containerBlogNine = 2131296470;

        public static int containerBlogSecond = 2131296471;

        public static int containerBlogSeven = 2131296472;

        public static int containerBlogSix = 2131296473;

        public static int containerBlogTen = 2131296474;

        public static int containerBlogThird = 2131296475;

        public static int containerBluetooth = 2131296476;

        public static int containerBuy = 2131296477;

        public static int containerBuyDiscountedHrm = 2131296478;

        public static int containerCompatible = 2131296479;

        public static int containerCompensation = 2131296480;

        public static int containerCompensationUnknown = 2131296481;

        public static int containerConnected = 2131296482;

        public static int containerContent = 2131296483;

        public static int containerDeveloper = 2131296484;

        public static int containerDisabledByCoach = 2131296485;

        public static int containerDisconnected = 2131296486;

        public static int containerEmptyHistory = 2131296487;

        public static int containerFacebook = 2131296488;

        public static int containerFacebookGroup = 2131296489;

        public static int containerGoodSignal = 2131296490;

        public static int containerHelp = 2131296491;

        public static int containerHrmCompatible = 2131296492;

        public static int containerImageScore = 2131296493;

        public static int containerIncompatible = 2131296494;

        public static int containerInstagram = 2131296495;

        public static int containerLastMeasurement = 2131296496;

        public static int containerLowSignal = 2131296497;

        public static int containerMeasurement = 2131296498;

        public static int containerMeasurements = 2131296499;

        public static int containerMenstruation = 2131296500;

        public static int containerMusic = 2131296501;

        public static int containerNotAvailable = 2131296502;

        public static int containerOngoingMeasurement = 2131296503;

        public static int containerPair = 2131296504;

        public static int containerPairHrm = 2131296505;

        public static int containerPaired = 2131296506;

        public static int containerPartnerCode = 2131296507;

        public static int containerPassword = 2131296508;

        public static int containerProfile = 2131296509;

        public static int containerPurchaseActive = 2131296510;

        public static int containerPurchaseLL = 2131296511;

        public static int containerPurchaseList = 2131296512;

        public static int containerPurchaseMessage = 2131296513;

        public static int containerPurchaseName = 2131296514;

        public static int containerPurchasesFL = 2131296515;

        public static int containerPurchasesLL = 2131296516;

        public static int containerRegularIcon = 2131296517;

        public static int containerRenew = 2131296518;

        public static int containerSearching = 2131296519;

        public static int containerSocial = 2131296520;

        public static int containerTest = 2131296521;

        public static int containerTrainingProfile = 2131296522;

        public static int containerTrainingProfileRows = 2131296523;

        public static int containerTrainingProfileRowsLl = 2131296524;

        public static int containerTutorial = 2131296525;

        public static int containerUnpaired = 2131296526;

        public static int containerUnpairedBuyTriexpert = 2131296527;

        public static int containerUpgrade = 2131296528;

        public static int containerYouTube = 2131296529;

        public static int content = 2131296530;

        public static int costPurchase = 2131296536;

        public static int crgla_custom = 2131296539;

        public static int crgtp_custom = 2131296540;

        public static int deepLink = 2131296550;

        public static int dialogSingleInput = 2131296559;

        public static int editTextBirth = 2131296583;

        public static int editTextEmail = 2131296584;

        public static int editTextName = 2131296585;

        public static int editTextPassword = 2131296586;

        public static int editTextRegeneration = 2131296587;

        public static int editTextSurname = 2131296588;

        public static int evening = 2131296600;

        public static int firstView = 2131296609;

        public static int helpAgeImageButton = 2131296632;

        public static int helpCompensationImageButton = 2131296633;

        public static int helpProfileImageButton = 2131296634;

        public static int iconError = 2131296644;

        public static int imageAccountRegistrationCountryFlag = 2131296651;

        public static int imageAccountRegistrationPhoneFlag = 2131296652;

        public static int imageAdBanner = 2131296653;

        public static int imageAgeDown = 2131296654;

        public static int imageAgeUp = 2131296655;

        public static int imageBack = 2131296656;

        public static int imageBattery100 = 2131296657;

        public static int imageBattery20 = 2131296658;

        public static int imageBattery50 = 2131296659;

        public static int imageBattery90 = 2131296660;

        public static int imageBlogEight = 2131296661;

        public static int imageBlogFifth = 2131296662;

        public static int imageBlogFirst = 2131296663;

        public static int imageBlogFourth = 2131296664;

        public static int imageBlogNine = 2131296665;

        public static int imageBlogPost = 2131296666;

        public static int imageBlogSecond = 2131296667;

        public static int imageBlogSeven = 2131296668;

        public static int imageBlogSix = 2131296669;

        public static int imageBlogTen = 2131296670;

        public static int imageBlogThird = 2131296671;

        public static int imageClose = 2131296672;

        public static int imageConsumptionDown = 2131296673;

        public static int imageConsumptionUp = 2131296674;

        public static int imageDeveloper = 2131296675;

        public static int imageHelper = 2131296676;

        public static int imageHints = 2131296677;

        public static int imageInfo = 2131296678;

        public static int imageInfoDisabled = 2131296679;

        public static int imageMusic = 2131296680;

        public static int imagePause = 2131296681;

        public static int imagePersonLay = 2131296682;

        public static int imagePersonStand = 2131296683;

        public static int imageProfile = 2131296684;

        public static int imageReplenishmentDown = 2131296685;

        public static int imageReplenishmentUp = 2131296686;

        public static int imageScoreDown = 2131296687;

        public static int imageScoreUp = 2131296688;

        public static int imageStart = 2131296689;

        public static int imageStartDisabled = 2131296690;

        public static int imageStop = 2131296691;

        public static int imageUnpairedBuyDiscountedHrm = 2131296692;

        public static int imageUnpairedBuyTriexpert = 2131296693;

        public static int imageView = 2131296694;

        public static int include = 2131296699;

        public static int iv_emoji = 2131296709;

        public static int layoutExpiration = 2131296715;

        public static int listDevices = 2131296723;

        public static int llUnpairedBuyDiscountedHrm = 2131296726;

        public static int llUnpairedBuyTriexpert = 2131296727;

        public static int loader = 2131296728;

        public static int logoutAction = 2131296730;

        public static int mobile_navigation = 2131296764;

        public static int morning = 2131296773;

        public static int nav_host_fragment = 2131296799;

        public static int nav_view = 2131296801;

        public static int navigation_blog_post = 2131296810;

        public static int navigation_dashboard = 2131296811;

        public static int navigation_helper = 2131296813;

        public static int navigation_history = 2131296814;

        public static int navigation_measurement = 2131296815;

        public static int navigation_measurement_afternoon_failure = 2131296816;

        public static int navigation_measurement_hints = 2131296817;

        public static int navigation_measurement_metadata_first = 2131296818;

        public static int navigation_measurement_metadata_second = 2131296819;

        public static int navigation_measurement_promo = 2131296820;

        public static int navigation_measurement_send_failure = 2131296821;

        public static int navigation_measurement_send_success = 2131296822;

        public static int navigation_pair_confirmed = 2131296824;

        public static int navigation_pair_device = 2131296825;

        public static int navigation_pair_first_item = 2131296826;

        public static int navigation_pair_hints = 2131296827;

        public static int navigation_pair_second_item = 2131296828;

        public static int navigation_purchase = 2131296829;

        public static int navigation_purchases = 2131296830;

        public static int navigation_setting = 2131296831;

        public static int navigation_setting_developer = 2131296832;

        public static int navigation_social = 2131296833;

        public static int pager = 2131296872;

        public static int permissionWallGrandPermissions = 2131296883;

        public static int permissionWallHelpContainer = 2131296884;

        public static int permissionWallLocationContainer = 2131296885;

        public static int permissionWallStorageContainer = 2131296886;

        public static int permissionWallSubtitle = 2131296887;

        public static int permissionWallTitle = 2131296888;

        public static int progressBanner = 2131296895;

        public static int progressCompensationColor = 2131296896;

        public static int progressCompensationScoreBlue = 2131296897;

        public static int progressCompensationScoreGreen = 2131296898;

        public static int progressCompensationScoreRed = 2131296899;

        public static int progressConsumption = 2131296900;

        public static int progressLoading = 2131296901;

        public static int progressMeasurement = 2131296902;

        public static int progressReplenishment = 2131296903;

        public static int progressScore = 2131296904;

        public static int progress_loader = 2131296908;

        public static int purchaseMainDescription = 2131296909;

        public static int purchaseMainTitle = 2131296910;

        public static int purchasesDashboard = 2131296911;

        public static int purchasesSetting = 2131296912;

        public static int radioActiveRegeneration = 2131296914;

        public static int radioDiseaseWithDiagnosis = 2131296915;

        public static int radioDiseaseWithoutDiagnosis = 2131296916;

        public static int radioDoMockHrm = 2131296917;

        public static int radioDontFeelSoGood = 2131296918;

        public static int radioDontMockHrm = 2131296919;

        public static int radioFreeTime = 2131296920;

        public static int radioHealthy = 2131296921;

        public static int radioRace = 2131296922;

        public static int radioTraining = 2131296923;

        public static int rbla_custom_text1 = 2131296925;

        public static int rbla_custom_text2 = 2131296926;

        public static int rbla_custom_text3 = 2131296927;

        public static int rbtp_custom_text1 = 2131296928;

        public static int rbtp_custom_text2 = 2131296929;

        public static int secondView = 2131296961;

        public static int seekMenstruationLevel = 2131296963;

        public static int seekMuscleFatigue = 2131296964;

        public static int seekRpe = 2131296965;

        public static int seekSleepQuality = 2131296966;

        public static int seekStressLevel = 2131296967;

        public static int startGenerateProfileText = 2131297007;

        public static int switchMusic = 2131297020;

        public static int switchRegenerationMoreThanDay = 2131297021;

        public static int switchStandard = 2131297022;

        public static int textAccountGenderFemale = 2131297039;

        public static int textAccountGenderMale = 2131297040;

        public static int textAccountHeader = 2131297041;

        public static int textAccountRegistrationContinue = 2131297042;

        public static int textAccountRegistrationPhone = 2131297043;

        public static int textAccountRegistrationPhoneDialCode = 2131297044;

        public static int textAccountSwitchToLoginSelect = 2131297045;

        public static int textAccountSwitchToRegistrationSelect = 2131297046;

        public static int textAddress = 2131297047;

        public static int textAge = 2131297048;

        public static int textBannerContent = 2131297049;

        public static int textBannerIcon = 2131297050;

        public static int textBannerTitle = 2131297051;

        public static int textBattery = 2131297052;

        public static int textBlog = 2131297053;

        public static int textBlogEight = 2131297054;

        public static int textBlogFifth = 2131297055;

        public static int textBlogFirst = 2131297056;

        public static int textBlogFourth = 2131297057;

        public static int textBlogNine = 2131297058;

        public static int textBlogSecond = 2131297059;

        public static int textBlogSeven = 2131297060;

        public static int textBlogSix = 2131297061;

        public static int textBlogTen = 2131297062;

        public static int textBlogThird = 2131297063;

        public static int textBlogTitle = 2131297064;

        public static int textCompensation = 2131297065;

        public static int textCompensationDate = 2131297066;

        public static int textCompensationMessage = 2131297067;

        public static int textCompensationTitle = 2131297068;

        public static int textConnect = 2131297069;

        public static int textConsumption = 2131297070;

        public static int textContinue = 2131297071;

        public static int textDashboardUnpairedBuyDiscountedHrmHour = 2131297072;

        public static int textDashboardUnpairedBuyDiscountedHrmMinute = 2131297073;

        public static int textDashboardUnpairedBuyDiscountedHrmSecond = 2131297074;

        public static int textDate = 2131297075;

        public static int textDelete = 2131297076;

        public static int textDeletePartnerCode = 2131297077;

        public static int textDisconnected = 2131297078;

        public static int textDisplayPartnerCode = 2131297079;

        public static int textEmail = 2131297080;

        public static int textEnvironment = 2131297082;

        public static int textError = 2131297083;

        public static int textExpiration = 2131297084;

        public static int textHeadline = 2131297085;

        public static int textHeartRate = 2131297086;

        public static int textHelper = 2131297087;

        public static int textHide = 2131297088;

        public static int textHrmName = 2131297089;

        public static int textIcon = 2131297090;

        public static int textInfo = 2131297091;

        public static int textLogin = 2131297092;

        public static int textLogout = 2131297093;

        public static int textMessage = 2131297094;

        public static int textName = 2131297095;

        public static int textNameAndSurname = 2131297096;

        public static int textNote = 2131297097;

        public static int textPair = 2131297098;

        public static int textPartnerCode = 2131297099;

        public static int textPosition = 2131297100;

        public static int textProbability = 2131297101;

        public static int textProgressLeft = 2131297102;

        public static int textProgressRight = 2131297103;

        public static int textPulse = 2131297104;

        public static int textPurchase = 2131297105;

        public static int textRegularSuccess = 2131297106;

        public static int textReplenishment = 2131297107;

        public static int textResetPasswordRequest = 2131297108;

        public static int textRrInterval = 2131297109;

        public static int textScore = 2131297110;

        public static int textSkip = 2131297111;

        public static int textSubtitle = 2131297115;

        public static int textTitle = 2131297116;

        public static int textTutorial = 2131297118;

        public static int textType = 2131297119;

        public static int textView = 2131297120;

        public static int textView12 = 2131297121;

        public static int textView2 = 2131297122;

        public static int textView3 = 2131297123;

        public static int textViewFindOutMore = 2131297124;

        public static int textViewOpenTutorial = 2131297125;

        public static int textWarning = 2131297126;

        public static int text_home = 2131297127;

        public static int text_notifications = 2131297131;

        public static int titleError = 2131297141;

        public static int titleHelper = 2131297142;

        public static int tv_free_trial_description_one = 2131297160;

        public static int tv_free_trial_description_two = 2131297161;

        public static int tv_free_trial_title = 2131297162;

        public static int txt_active_program_expiration = 2131297163;

        public static int txt_active_program_title = 2131297164;

        public static int txt_program_offer_link = 2131297165;

        public static int videoView = 2131297174;

        public static int view = 2131297175;

        public static int viewRenew = 2131297176;

        public static int viewUpgrade = 2131297177;

        public static int webSubtitle = 2131297187;

        public static int webText = 2131297188;

        public static int webview = 2131297189;
    }

    public static final class layout {
        private layout() {}

        public static int activity_account = 2131492892;

        public static int activity_browser = 2131492893;

        public static int activity_main = 2131492894;

        public static int activity_pair = 2131492895;

        public static int activity_permission_wall = 2131492896;

        public static int activity_splash = 2131492897;

        public static int activity_walkthrough_measurement = 2131492898;

        public static int activity_walkthrough_welcome = 2131492899;

        public static int custom_segement = 2131492912;

        public static int dialog_ad_banner = 2131492928;

        public static int dialog_progress = 2131492929;

        public static int dialog_single_input = 2131492930;

        public static int fragment_account_header = 2131492931;

        public static int fragment_account_login = 2131492932;

        public static int fragment_account_login_select = 2131492933;

        public static int fragment_account_registration = 2131492934;

        public static int fragment_account_registration_birth = 2131492935;

        public static int fragment_account_registration_country = 2131492936;

        public static int fragment_account_registration_gender = 2131492937;

        public static int fragment_account_registration_partner_code = 2131492938;

        public static int fragment_account_registration_phone = 2131492939;

        public static int fragment_account_registration_select = 2131492940;

        public static int fragment_account_reset_password_done = 2131492941;

        public static int fragment_account_reset_password_request = 2131492942;

        public static int fragment_common_hints = 2131492943;

        public static int fragment_home = 2131492944;

        public static int fragment_main_dashboard = 2131492945;

        public static int fragment_main_dashboard_blog_post = 2131492946;

        public static int fragment_main_dashboard_blog_post_item = 2131492947;

        public static int fragment_main_dashboard_paired = 2131492948;

        public static int fragment_main_dashboard_paired_training_new_profile_row = 2131492949;

        public static int fragment_main_dashboard_paired_training_profile_row = 2131492950;

        public static int fragment_main_dashboard_row = 2131492951;

        public static int fragment_main_dashboard_unpaired = 2131492952;

        public static int fragment_main_helper = 2131492953;

        public static int fragment_main_history = 2131492954;

        public static int fragment_main_history_measurement_item = 2131492955;

        public static int fragment_main_history_measurement_title = 2131492956;

        public static int fragment_main_measurement = 2131492957;

        public static int fragment_main_measurement_connected = 2131492958;

        public static int fragment_main_measurement_disconnected = 2131492959;

        public static int fragment_main_measurement_hints = 2131492960;

        public static int fragment_main_measurement_metadata_first = 2131492961;

        public static int fragment_main_measurement_metadata_second = 2131492962;

        public static int fragment_main_measurement_promo = 2131492963;

        public static int fragment_main_measurement_send_failure = 2131492964;

        public static int fragment_main_measurement_send_success_motivation = 2131492965;

        public static int fragment_main_measurement_send_success_regular = 2131492966;

        public static int fragment_main_measurement_unpaired = 2131492967;

        public static int fragment_main_purchase = 2131492968;

        public static int fragment_main_purchases = 2131492969;

        public static int fragment_main_setting = 2131492970;

        public static int fragment_main_setting_developer = 2131492971;

        public static int fragment_main_social = 2131492972;

        public static int fragment_notifications = 2131492973;

        public static int fragment_pair_confirmed = 2131492974;

        public static int fragment_pair_device = 2131492975;

        public static int fragment_pair_first_item = 2131492976;

        public static int fragment_pair_hints = 2131492977;

        public static int fragment_pair_second_item = 2131492978;

        public static int fragment_sport_trial_promo = 2131492979;

        public static int fragment_walkthrough_measurement_first_item = 2131492980;

        public static int fragment_walkthrough_measurement_fourth_item = 2131492981;

        public static int fragment_walkthrough_measurement_second_item = 2131492982;

        public static int fragment_walkthrough_measurement_third_item = 2131492983;

        public static int fragment_walkthrough_welcome_fifth_item = 2131492984;

        public static int fragment_walkthrough_welcome_first_item = 2131492985;

        public static int fragment_walkthrough_welcome_fourth_item = 2131492986;

        public static int fragment_walkthrough_welcome_item_bottom = 2131492987;

        public static int fragment_walkthrough_welcome_item_buttons = 2131492988;

        public static int fragment_walkthrough_welcome_item_logo = 2131492989;

        public static int fragment_walkthrough_welcome_second_item = 2131492990;

        public static int fragment_walkthrough_welcome_third_item = 2131492991;

        public static int view_main_pair_device = 2131493069;
    }

    public static final class menu {
        private menu() {}

        public static int bottom_nav_menu = 2131623936;

        public static int main_dashboard_top_menu = 2131623937;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int valnefen_logo_small = 2131689472;
    }

    public static final class navigation {
        private navigation() {}

        public static int mobile_navigation = 2131755008;
    }

    public static final class raw {
        private raw() {}

        public static int sndnotify = 2131886084;

        public static int video_background_walkthrough = 2131886085;
    }

    public static final class string {
        private string() {}

        public static int OneTimePayment = 2131951616;

        public static int RecurringPayment = 2131951617;

        public static int accountEmailAndPassword = 2131951645;

        public static int accountFacebook = 2131951646;

        public static int accountGoogle = 2131951647;

        public static int accountLoginContinue = 2131951648;

        public static int accountLoginDidYouForgetPassword = 2131951649;

        public static int accountLoginEmail = 2131951650;

        public static int accountLoginErrorTitle = 2131951651;

        public static int accountLoginFacebookCancelled = 2131951652;

        public static int accountLoginNoAccount = 2131951653;

        public static int accountLoginPassword = 2131951654;

        public static int accountLoginRegisterHere = 2131951655;

        public static int accountLoginSelectTitle = 2131951656;

        public static int accountLoginSsoWrong = 2131951657;

        public static int accountLoginTitle = 2131951658;

        public static int accountLoginWrong = 2131951659;

        public static int accountOr = 2131951660;

        public static int accountPasswordResetRequestDone = 2131951661;

        public static int accountPasswordResetRequestTitle = 2131951662;

        public static int accountRegistrationBirthTitle = 2131951663;

        public static int accountRegistrationBottomInfo = 2131951664;

        public static int accountRegistrationContinue = 2131951665;

        public static int accountRegistrationCountryContinue = 2131951666;

        public static int accountRegistrationCountryDescription = 2131951667;

        public static int accountRegistrationCountrySkip = 2131951668;

        public static int accountRegistrationCountryTitle = 2131951669;

        public static int accountRegistrationDate = 2131951670;

        public static int accountRegistrationDeletePartnerCode = 2131951671;

        public static int accountRegistrationDoYouHaveAccount = 2131951672;

        public static int accountRegistrationDoYouHavePartnerCode = 2131951673;

        public static int accountRegistrationEmail = 2131951674;

        public static int accountRegistrationEmailVerification = 2131951675;

        public static int accountRegistrationEnterPartnerCodeHere = 2131951676;

        public static int accountRegistrationErrorTitle = 2131951677;

        public static int accountRegistrationFacebookCancelled = 2131951678;

        public static int accountRegistrationFinish = 2131951679;

        public static int accountRegistrationGenderTitle = 2131951680;

        public static int accountRegistrationInvalidBirthDate = 2131951681;

        public static int accountRegistrationInvalidEmail = 2131951682;

        public static int accountRegistrationInvalidPassword = 2131951683;

        public static int accountRegistrationLogin = 2131951684;

        public static int accountRegistrationLoginHere = 2131951685;

        public static int accountRegistrationName = 2131951686;

        public static int accountRegistrationNoBirthDate = 2131951687;

        public static int accountRegistrationNoName = 2131951688;

        public static int accountRegistrationNoPhone = 2131951689;

        public static int accountRegistrationNoSurname = 2131951690;

        public static int accountRegistrationPartnerCode = 2131951691;

        public static int accountRegistrationPartnerCodeDialogHint = 2131951692;

        public static int accountRegistrationPartnerCodeDialogTitle = 2131951693;

        public static int accountRegistrationPartnerCodeDisplay = 2131951694;

        public static int accountRegistrationPartnerCodeInvalid = 2131951695;

        public static int accountRegistrationPartnerCodeTitle = 2131951696;

        public static int accountRegistrationPartnerCodeUnknown = 2131951697;

        public static int accountRegistrationPassword = 2131951698;

        public static int accountRegistrationPhone = 2131951699;

        public static int accountRegistrationPhoneContinue = 2131951700;

        public static int accountRegistrationPhoneDescription = 2131951701;

        public static int accountRegistrationPhoneSkip = 2131951702;

        public static int accountRegistrationPhoneTitle = 2131951703;

        public static int accountRegistrationReasonForGender = 2131951704;

        public static int accountRegistrationRequirements = 2131951705;

        public static int accountRegistrationSelectTitle = 2131951706;

        public static int accountRegistrationSexMan = 2131951707;

        public static int accountRegistrationSexWoman = 2131951708;

        public static int accountRegistrationStravaInstalledDecision = 2131951709;

        public static int accountRegistrationStravaInstalledNegative = 2131951710;

        public static int accountRegistrationStravaInstalledPositive = 2131951711;

        public static int accountRegistrationStravaMissingDecision = 2131951712;

        public static int accountRegistrationStravaMissingNegative = 2131951713;

        public static int accountRegistrationStravaMissingPositive = 2131951714;

        public static int accountRegistrationSurname = 2131951715;

        public static int accountRegistrationTitle = 2131951716;

        public static int accountResetPasswordDone = 2131951717;

        public static int accountResetPasswordDoneText = 2131951718;

        public static int accountResetPasswordRequestContinue = 2131951719;

        public static int accountResetPasswordRequestEmail = 2131951720;

        public static int accountResetPasswordRequestText = 2131951721;

        public static int accountStrava = 2131951722;

        public static int accountStravaFailed = 2131951723;

        public static int accountTitle = 2131951724;

        public static int activeProgram = 2131951725;

        public static int apiCommonAppleSsoFailed = 2131951727;

        public static int apiCommonAppleSsoNoUser = 2131951728;

        public static int apiCommonBadBirthdate = 2131951729;

        public static int apiCommonBadCredentials = 2131951730;

        public static int apiCommonBadEmailFormat = 2131951731;

        public static int apiCommonBadFromat = 2131951732;

        public static int apiCommonCannotInvalidateKey = 2131951733;

        public static int apiCommonCannotRegister = 2131951734;

        public static int apiCommonDisabledByCoach = 2131951735;

        public static int apiCommonFacebookSsoFailed = 2131951736;

        public static int apiCommonFacebookSsoNoUser = 2131951737;

        public static int apiCommonFbFailed = 2131951738;

        public static int apiCommonFbUsed = 2131951739;

        public static int apiCommonGoogleFailed = 2131951740;

        public static int apiCommonGoogleSsoFailed = 2131951741;

        public static int apiCommonGoogleSsoNoUser = 2131951742;

        public static int apiCommonGoogleUsed = 2131951743;

        public static int apiCommonInvalidVendor = 2131951744;

        public static int apiCommonLoginFailed = 2131951745;

        public static int apiCommonMissingData = 2131951746;

        public static int apiCommonMissingField = 2131951747;

        public static int apiCommonNoPayload = 2131951748;

        public static int apiCommonNoVendor = 2131951749;

        public static int apiCommonShortPassword = 2131951750;

        public static int apiCommonSsoFailed = 2131951751;

        public static int apiCommonStravaFailed = 2131951752;

        public static int apiCommonStravaSsoFailed = 2131951753;

        public static int apiCommonStravaSsoNoUser = 2131951754;

        public static int apiCommonStravaUsed = 2131951755;

        public static int apiCommonUnmatchingPasswords = 2131951756;

        public static int apiCommonUsedEmail = 2131951757;

        public static int apiCommonUserDoesNotExist = 2131951758;

        public static int apiCommonUserNotVerified = 2131951759;

        public static int apiCommonUserRejected = 2131951760;

        public static int apiGeneralError = 2131951761;

        public static int apiLanguageCode = 2131951762;

        public static int apiLanguageName = 2131951763;

        public static int apiRegisterViaEmailAndPasswordDuplicateEmail = 2131951764;

        public static int apiServerNotReachable = 2131951765;

        public static int apiStoreMeasurementLoadingMessage = 2131951766;

        public static int app_name = 2131951767;

        public static int buyButton = 2131951774;

        public static int com_google_firebase_crashlytics_mapping_file_id = 2131951787;

        public static int com_google_firebase_crashlytics_version_control_info = 2131951788;

        public static int commonDisabledByCoach = 2131951812;

        public static int commonHint = 2131951813;

        public static int commonHintsCall = 2131951814;

        public static int commonHintsSendEmail = 2131951815;

        public static int commonHintsSummary = 2131951816;

        public static int commonHowUseOwnHrm = 2131951817;

        public static int commonHowUseOwnHrmBrowserTitle = 2131951818;

        public static int commonLoading = 2131951819;

        public static int computationWebserviceLanguageName = 2131951838;

        public static int currentOfferOfPrograms = 2131951840;

        public static int dashboardBlogPostItemTitle = 2131951841;

        public static int dashboardBlogPostTitle = 2131951842;

        public static int dashboardBlogTitle = 2131951843;

        public static int dashboardPairedAge = 2131951844;

        public static int dashboardPairedBannerActivitiesButton = 2131951845;

        public static int dashboardPairedBannerActivitiesButtonAdd = 2131951846;

        public static int dashboardPairedBannerActivitiesContent = 2131951847;

        public static int dashboardPairedBannerActivitiesLinks = 2131951848;

        public static int dashboardPairedBannerActivitiesTitle = 2131951849;

        public static int dashboardPairedBannerBeforeTrainingProfileButton = 2131951850;

        public static int dashboardPairedBannerBeforeTrainingProfileContent = 2131951851;

        public static int dashboardPairedBannerBeforeTrainingProfileLinks = 2131951852;

        public static int dashboardPairedBannerBeforeTrainingProfileTitle = 2131951853;

        public static int dashboardPairedBannerFewMeasurementsButton = 2131951854;

        public static int dashboardPairedBannerFewMeasurementsContent = 2131951855;

        public static int dashboardPairedBannerFewMeasurementsLinks = 2131951856;

        public static int dashboardPairedBannerFewMeasurementsTitle = 2131951857;

        public static int dashboardPairedBannerNoMeasurementButton = 2131951858;

        public static int dashboardPairedBannerNoMeasurementContent = 2131951859;

        public static int dashboardPairedBannerNoMeasurementLinks = 2131951860;

        public static int dashboardPairedBannerNoMeasurementTitle = 2131951861;

        public static int dashboardPairedBannerProgressLeftMeasurements = 2131951862;

        public static int dashboardPairedBannerProgressLeftMeasurementsWithActivities = 2131951863;

        public static int dashboardPairedBannerProgressRight = 2131951864;

        public static int dashboardPairedCompensation = 2131951865;

        public static int dashboardPairedCompensationUnknown = 2131951866;

        public static int dashboardPairedConsumption = 2131951867;

        public static int dashboardPairedLastMeasurementTitle = 2131951868;

        public static int dashboardPairedNewTrainingProfile = 2131951869;

        public static int dashboardPairedNoLastMeasurement = 2131951870;

        public static int dashboardPairedReplenishment = 2131951871;

        public static int dashboardPairedScore = 2131951872;

        public static int dashboardPairedTitle = 2131951873;

        public static int dashboardSocialContent = 2131951874;

        public static int dashboardSocialTitle = 2131951875;

        public static int dashboardStartGenerateProfileText = 2131951876;

        public static int dashboardTitle = 2131951877;

        public static int dashboardTutorialsTitle = 2131951878;

        public static int dashboardUnpairedBegin = 2131951879;

        public static int dashboardUnpairedBuyDiscountedHrmBuy = 2131951880;

        public static int dashboardUnpairedBuyDiscountedHrmContent = 2131951881;

        public static int dashboardUnpairedBuyDiscountedHrmHours = 2131951882;

        public static int dashboardUnpairedBuyDiscountedHrmMinutes = 2131951883;

        public static int dashboardUnpairedBuyDiscountedHrmSeconds = 2131951884;

        public static int dashboardUnpairedBuyDiscountedHrmTitle = 2131951885;

        public static int dashboardUnpairedContent = 2131951886;

        public static int dashboardUnpairedContentLinks = 2131951887;

        public static int dashboardUnpairedTitle = 2131951888;

        public static int daysProgram = 2131951889;

        public static int default_web_client_id = 2131951890;

        public static int descBasicFour = 2131951891;

        public static int descBasicOne = 2131951892;

        public static int descBasicThree = 2131951893;

        public static int descBasicTwo = 2131951894;

        public static int descSportFive = 2131951895;

        public static int descSportFour = 2131951896;

        public static int descSportOne = 2131951897;

        public static int descSportSix = 2131951898;

        public static int descSportThree = 2131951899;

        public static int descSportTwo = 2131951900;

        public static int eshopCurrency = 2131951904;

        public static int eshopLanguage = 2131951905;

        public static int expirationDashboardTitle = 2131951906;

        public static int facebook_app_id = 2131951910;

        public static int facebook_client_token = 2131951911;

        public static int fb_login_protocol_scheme = 2131951915;

        public static int firebase_database_url = 2131951917;

        public static int free_trial_promo_accept = 2131951918;

        public static int free_trial_promo_description_one = 2131951919;

        public static int free_trial_promo_description_two = 2131951920;

        public static int free_trial_promo_header = 2131951921;

        public static int free_trial_promo_offers = 2131951922;

        public static int gaussFirstButton = 2131951923;

        public static int gaussFirstText = 2131951924;

        public static int gaussSecondButton = 2131951925;

        public static int gaussSecondText = 2131951926;

        public static int gcm_defaultSenderId = 2131951927;

        public static int google_api_key = 2131951928;

        public static int google_app_id = 2131951929;

        public static int google_crash_reporting_api_key = 2131951930;

        public static int google_storage_bucket = 2131951931;

        public static int helperViewCompensationBigBarTitle = 2131951932;

        public static int helperViewCompensationBigDescription = 2131951933;

        public static int helperViewCompensationBigDescriptionLeft = 2131951934;

        public static int helperViewCompensationBigDescriptionOne = 2131951935;

        public static int helperViewCompensationBigDescriptionThree = 2131951936;

        public static int helperViewCompensationBigDescriptionTwo = 2131951937;

        public static int helperViewCompensationBigIcon = 2131951938;

        public static int helperViewCompensationBigLink = 2131951939;

        public static int helperViewCompensationBigLinkText = 2131951940;

        public static int helperViewCompensationBigLinkTextRedBold = 2131951941;

        public static int helperViewCompensationBigTitle = 2131951942;

        public static int helperViewFunctionalAgeBarTitle = 2131951943;

        public static int helperViewFunctionalAgeDescription = 2131951944;

        public static int helperViewFunctionalAgeDescriptionLeft = 2131951945;

        public static int helperViewFunctionalAgeIcon = 2131951946;

        public static int helperViewFunctionalAgeLink = 2131951947;

        public static int helperViewFunctionalAgeLinkText = 2131951948;

        public static int helperViewFunctionalAgeLinkTextRedBold = 2131951949;

        public static int helperViewFunctionalAgeTitle = 2131951950;

        public static int helperViewNextLevelTrainingBarTitle = 2131951951;

        public static int helperViewNextLevelTrainingDescription = 2131951952;

        public static int helperViewNextLevelTrainingDescriptionLeft = 2131951953;

        public static int helperViewNextLevelTrainingIcon = 2131951954;

        public static int helperViewNextLevelTrainingLink = 2131951955;

        public static int helperViewNextLevelTrainingLinkText = 2131951956;

        public static int helperViewNextLevelTrainingLinkTextRedBold = 2131951957;

        public static int helperViewNextLevelTrainingTitle = 2131951958;

        public static int helperViewTrainingProfileBarTitle = 2131951959;

        public static int helperViewTrainingProfileDescription = 2131951960;

        public static int helperViewTrainingProfileDescriptionLeft = 2131951961;

        public static int helperViewTrainingProfileIcon = 2131951962;

        public static int helperViewTrainingProfileLink = 2131951963;

        public static int helperViewTrainingProfileLinkTextRedBold = 2131951964;

        public static int helperViewTrainingProfileTitle = 2131951965;

        public static int helperViewTrainingProfilevLinkText = 2131951966;

        public static int historyDownloadMore = 2131951968;

        public static int historyEmpty = 2131951969;

        public static int historyMeasurementCompensation = 2131951970;

        public static int historyMeasurementNotAvailable = 2131951971;

        public static int historyMeasurementScore = 2131951972;

        public static int historyNotAvailableDecision = 2131951973;

        public static int historyNotAvailableNegative = 2131951974;

        public static int historyNotAvailablePositive = 2131951975;

        public static int historyOfflineDelete = 2131951976;

        public static int historyOfflineMeasurement = 2131951977;

        public static int historyOfflineSend = 2131951978;

        public static int historyTitle = 2131951979;

        public static int hoursProgram = 2131951980;

        public static int login = 2131951983;

        public static int mainDashboardBlogPostTitle = 2131952001;

        public static int mainDashboardTitle = 2131952002;

        public static int mainDashboardTopMenuSetting = 2131952003;

        public static int mainDashboardTrainingProfileTypeClassic = 2131952004;

        public static int mainDashboardTrainingProfileTypeDanger = 2131952005;

        public static int mainDashboardTrainingProfileTypeHolder = 2131952006;

        public static int mainDashboardTrainingProfileTypeTalent = 2131952007;

        public static int mainHistoryMeasurementDetail = 2131952008;

        public static int mainMeasurementHintsTitle = 2131952009;

        public static int mainMeasurementLay = 2131952010;

        public static int mainMeasurementMetadataFirstTitle = 2131952011;

        public static int mainMeasurementMetadataMenstruationLevel0 = 2131952012;

        public static int mainMeasurementMetadataMenstruationLevel1 = 2131952013;

        public static int mainMeasurementMetadataMenstruationLevel2 = 2131952014;

        public static int mainMeasurementMetadataMenstruationLevel3 = 2131952015;

        public static int mainMeasurementMetadataMuscleFatigue0 = 2131952016;

        public static int mainMeasurementMetadataMuscleFatigue10 = 2131952017;

        public static int mainMeasurementMetadataNoMenstruationLevel = 2131952018;

        public static int mainMeasurementMetadataNoMuscleFatique = 2131952019;

        public static int mainMeasurementMetadataNoSleepQuality = 2131952020;

        public static int mainMeasurementMetadataNoStressLevel = 2131952021;

        public static int mainMeasurementMetadataRpe0 = 2131952022;

        public static int mainMeasurementMetadataRpe1 = 2131952023;

        public static int mainMeasurementMetadataRpe10 = 2131952024;

        public static int mainMeasurementMetadataRpe2 = 2131952025;

        public static int mainMeasurementMetadataRpe3 = 2131952026;

        public static int mainMeasurementMetadataRpe4 = 2131952027;

        public static int mainMeasurementMetadataRpe5 = 2131952028;

        public static int mainMeasurementMetadataRpe6 = 2131952029;

        public static int mainMeasurementMetadataRpe7 = 2131952030;

        public static int mainMeasurementMetadataRpe8 = 2131952031;

        public static int mainMeasurementMetadataRpe9 = 2131952032;

        public static int mainMeasurementMetadataSecondTitle = 2131952033;

        public static int mainMeasurementMetadataSleepQuality1 = 2131952034;

        public static int mainMeasurementMetadataSleepQuality2 = 2131952035;

        public static int mainMeasurementMetadataSleepQuality3 = 2131952036;

        public static int mainMeasurementMetadataSleepQuality4 = 2131952037;

        public static int mainMeasurementMetadataStressLevel0 = 2131952038;

        public static int mainMeasurementMetadataStressLevel10 = 2131952039;

        public static int mainMeasurementNoBluetoothDecision = 2131952040;

        public static int mainMeasurementNoBluetoothNegative = 2131952041;

        public static int mainMeasurementNoBluetoothPositive = 2131952042;

        public static int mainMeasurementOngoingExistsDecision = 2131952043;

        public static int mainMeasurementOngoingExistsNegative = 2131952044;

        public static int mainMeasurementOngoingExistsPositive = 2131952045;

        public static int mainMeasurementOngoingPauseDecision = 2131952046;

        public static int mainMeasurementOngoingPauseNegative = 2131952047;

        public static int mainMeasurementOngoingPausePositive = 2131952048;

        public static int mainMeasurementPromo = 2131952049;

        public static int mainMeasurementPromoBuy = 2131952050;

        public static int mainMeasurementPromoConfirm = 2131952051;

        public static int mainMeasurementPromoFirstReason = 2131952052;

        public static int mainMeasurementPromoFourthReason = 2131952053;

        public static int mainMeasurementPromoNotification = 2131952054;

        public static int mainMeasurementPromoReasons = 2131952055;

        public static int mainMeasurementPromoSecondReason = 2131952056;

        public static int mainMeasurementPromoThirdReason = 2131952057;

        public static int mainMeasurementPromoTitle = 2131952058;

        public static int mainMeasurementSendFailure = 2131952059;

        public static int mainMeasurementSendFailureTitle = 2131952060;

        public static int mainMeasurementSendSuccess = 2131952061;

        public static int mainMeasurementSendSuccessTitle = 2131952062;

        public static int mainMeasurementStand = 2131952063;

        public static int mainMeasurementTitle = 2131952064;

        public static int mainMeasurementWalkthroughTitle = 2131952065;

        public static int mainMeasurementWhenCanStartOngoingMeasurement = 2131952066;

        public static int mainPairConfirmedCheck = 2131952067;

        public static int mainPairConfirmedTitle = 2131952068;

        public static int mainPairDeviceAdapterNoName = 2131952069;

        public static int mainPairDevicesBluetoothDisabled = 2131952070;

        public static int mainPairDevicesBluetoothLowEenergyNotSupported = 2131952071;

        public static int mainPairDevicesTitle = 2131952072;

        public static int mainPairFirstItemBuy = 2131952073;

        public static int mainPairFirstItemBuyBrowserTitle = 2131952074;

        public static int mainPairFirstItemTitle = 2131952075;

        public static int mainPairHintsBluetooth = 2131952076;

        public static int mainPairHintsFifth = 2131952077;

        public static int mainPairHintsFirst = 2131952078;

        public static int mainPairHintsFourth = 2131952079;

        public static int mainPairHintsSecond = 2131952080;

        public static int mainPairHintsSettings = 2131952081;

        public static int mainPairHintsShow = 2131952082;

        public static int mainPairHintsSixth = 2131952083;

        public static int mainPairHintsThird = 2131952084;

        public static int mainPairHintsTitle = 2131952085;

        public static int mainPairHintsTitleNoDevice = 2131952086;

        public static int mainPairSecondItemBuy = 2131952087;

        public static int mainPairSecondItemBuyBrowserTitle = 2131952088;

        public static int mainPairSecondItemTitle = 2131952089;

        public static int mainSettingAbout = 2131952090;

        public static int mainSettingAboutButton = 2131952091;

        public static int mainSettingActiveProgram = 2131952092;

        public static int mainSettingDeleteAccount = 2131952093;

        public static int mainSettingDeveloper = 2131952094;

        public static int mainSettingDeveloperButton = 2131952095;

        public static int mainSettingDeveloperDone = 2131952096;

        public static int mainSettingDeveloperTitle = 2131952097;

        public static int mainSettingEditProfile = 2131952098;

        public static int mainSettingHowMeasure = 2131952099;

        public static int mainSettingHowUse = 2131952100;

        public static int mainSettingMembershipDate = 2131952101;

        public static int mainSettingMusic = 2131952102;

        public static int mainSettingPairDevice = 2131952103;

        public static int mainSettingPairLogOut = 2131952104;

        public static int mainSettingProfile = 2131952105;

        public static int mainSettingProfileBrowserTitle = 2131952106;

        public static int mainSettingRenew = 2131952107;

        public static int mainSettingRenewBrowserTitle = 2131952108;

        public static int mainSettingRenewButton = 2131952109;

        public static int mainSettingTitle = 2131952110;

        public static int mainSettingUpgrade = 2131952111;

        public static int mainSettingUpgradeBrowserTitle = 2131952112;

        public static int mainSettingUpgradeButton = 2131952113;

        public static int mainSocialTitle = 2131952114;

        public static int mainTrainingProfile = 2131952115;

        public static int mainTrainingProfileBrowserTitle = 2131952116;

        public static int measurementAftenoonDialogIcon = 2131952139;

        public static int measurementAftenoonDialogMessage = 2131952140;

        public static int measurementAftenoonDialogTitle = 2131952141;

        public static int measurementConnected = 2131952142;

        public static int measurementConnectedLowSignal = 2131952143;

        public static int measurementDisconnected = 2131952144;

        public static int measurementDisconnectedConnect = 2131952145;

        public static int measurementHintsLowSignal = 2131952146;

        public static int measurementHintsLowSignalDescription = 2131952147;

        public static int measurementHintsLowSignalFifthReason = 2131952148;

        public static int measurementHintsLowSignalFifthReasonShow = 2131952149;

        public static int measurementHintsLowSignalFirstReason = 2131952150;

        public static int measurementHintsLowSignalFourthReason = 2131952151;

        public static int measurementHintsLowSignalFourthReasonShow = 2131952152;

        public static int measurementHintsLowSignalReasons = 2131952153;

        public static int measurementHintsLowSignalSecondReason = 2131952154;

        public static int measurementHintsLowSignalThirdReason = 2131952155;

        public static int measurementMetadataBodyAndMing = 2131952156;

        public static int measurementMetadataContinue = 2131952157;

        public static int measurementMetadataDiseaseWithDiagnosis = 2131952158;

        public static int measurementMetadataDiseaseWithoutDiagnosis = 2131952159;

        public static int measurementMetadataDontFeelSoGood = 2131952160;

        public static int measurementMetadataDuration = 2131952161;

        public static int measurementMetadataFinish = 2131952162;

        public static int measurementMetadataHealthCondition = 2131952163;

        public static int measurementMetadataHealthy = 2131952164;

        public static int measurementMetadataMenstruation = 2131952165;

        public static int measurementMetadataMenstruationDescription = 2131952166;

        public static int measurementMetadataMuscleFatigueSubtitle = 2131952167;

        public static int measurementMetadataMuscleFatigueTitle = 2131952168;

        public static int measurementMetadataNote = 2131952169;

        public static int measurementMetadataPreviousSportActivity = 2131952170;

        public static int measurementMetadataRegeneration = 2131952171;

        public static int measurementMetadataRegenerationMoreThanDay = 2131952172;

        public static int measurementMetadataRpe = 2131952173;

        public static int measurementMetadataRpeSubtitle = 2131952174;

        public static int measurementMetadataSkip = 2131952175;

        public static int measurementMetadataSleepQuality = 2131952176;

        public static int measurementMetadataSportActivity = 2131952177;

        public static int measurementMetadataSportActivityActiveRegeneration = 2131952178;

        public static int measurementMetadataSportActivityFreeTime = 2131952179;

        public static int measurementMetadataSportActivityRace = 2131952180;

        public static int measurementMetadataSportActivityTraining = 2131952181;

        public static int measurementMetadataStressLevel = 2131952182;

        public static int measurementMetadataValue = 2131952183;

        public static int measurementPosition = 2131952184;

        public static int measurementPulse = 2131952185;

        public static int measurementRemainingPulses = 2131952186;

        public static int measurementSendFailureAgain = 2131952187;

        public static int measurementSendFailureConfirm = 2131952188;

        public static int measurementSendFailureTitle = 2131952189;

        public static int measurementSendSuccessMotivationButton = 2131952190;

        public static int measurementSendSuccessMotivationEightMeasurementsIcon = 2131952191;

        public static int measurementSendSuccessMotivationEightMeasurementsSubtitle = 2131952192;

        public static int measurementSendSuccessMotivationEightMeasurementsTitle = 2131952193;

        public static int measurementSendSuccessMotivationFourMeasurementsIcon = 2131952194;

        public static int measurementSendSuccessMotivationFourMeasurementsSubtitle = 2131952195;

        public static int measurementSendSuccessMotivationFourMeasurementsTitle = 2131952196;

        public static int measurementSendSuccessMotivationNotificationChannelDescription = 2131952197;

        public static int measurementSendSuccessMotivationNotificationChannelName = 2131952198;

        public static int measurementSendSuccessMotivationNotificationContent = 2131952199;

        public static int measurementSendSuccessMotivationNotificationTitle = 2131952200;

        public static int measurementSendSuccessMotivationOneMeasurementIcon = 2131952201;

        public static int measurementSendSuccessMotivationOneMeasurementSubtitle = 2131952202;

        public static int measurementSendSuccessMotivationOneMeasurementTitle = 2131952203;

        public static int measurementSendSuccessMotivationSixMeasurementsIcon = 2131952204;

        public static int measurementSendSuccessMotivationSixMeasurementsSubtitle = 2131952205;

        public static int measurementSendSuccessMotivationSixMeasurementsTitle = 2131952206;

        public static int measurementSendSuccessMotivationTenMeasurementsIcon = 2131952207;

        public static int measurementSendSuccessMotivationTenMeasurementsSubtitle = 2131952208;

        public static int measurementSendSuccessMotivationTenMeasurementsTitle = 2131952209;

        public static int measurementSendSuccessMotivationTwoMeasurementsIcon = 2131952210;

        public static int measurementSendSuccessMotivationTwoMeasurementsSubtitle = 2131952211;

        public static int measurementSendSuccessMotivationTwoMeasurementsTitle = 2131952212;

        public static int measurementSendSuccessSubtitle = 2131952213;

        public static int measurementSendSuccessTitle = 2131952214;

        public static int measurementShort = 2131952215;

        public static int measurementStandard = 2131952216;

        public static int measurementTitle = 2131952217;

        public static int measurementUnpairedPair = 2131952218;

        public static int measurementUnpairedTitle = 2131952219;

        public static int measurementWalkthroughConfirm = 2131952220;

        public static int measurementWalkthroughFirstDescription = 2131952221;

        public static int measurementWalkthroughFirstTitle = 2131952222;

        public static int measurementWalkthroughFourthDescription = 2131952223;

        public static int measurementWalkthroughFourthTitle = 2131952224;

        public static int measurementWalkthroughHide = 2131952225;

        public static int measurementWalkthroughSecondDescription = 2131952226;

        public static int measurementWalkthroughSecondTitle = 2131952227;

        public static int measurementWalkthroughThirdDescription = 2131952228;

        public static int measurementWalkthroughThirdTitle = 2131952229;

        public static int minutesProgram = 2131952230;

        public static int oneMonth = 2131952303;

        public static int oneYear = 2131952304;

        public static int pairConfirmedContinue = 2131952305;

        public static int pairConfirmedDescription = 2131952306;

        public static int pairConfirmedDone = 2131952307;

        public static int pairConfirmedNotCompatible = 2131952308;

        public static int pairConfirmedTesting = 2131952309;

        public static int pairConfirmedTitle = 2131952310;

        public static int pairDeviceContinue = 2131952311;

        public static int pairDeviceDescription = 2131952312;

        public static int pairDeviceSearchAgain = 2131952313;

        public static int pairDeviceSearching = 2131952314;

        public static int pairDeviceTitle = 2131952315;

        public static int pairDeviceTopMenuHelp = 2131952316;

        public static int pairFirstItemBuyHrm = 2131952317;

        public static int pairFirstItemContinue = 2131952318;

        public static int pairFirstItemDescription = 2131952319;

        public static int pairFirstItemNoHrm = 2131952320;

        public static int pairFirstItemTitle = 2131952321;

        public static int pairSecondItemBuyEkgGel = 2131952322;

        public static int pairSecondItemContinue = 2131952323;

        public static int pairSecondItemDescription = 2131952324;

        public static int pairSecondItemNoEkgGel = 2131952325;

        public static int pairSecondItemTitle = 2131952326;

        public static int pairing_problem_location_disabled_message = 2131952327;

        public static int pairing_problem_location_disabled_title = 2131952328;

        public static int pairing_problem_location_settings = 2131952329;

        public static int permissionWallGrantPermission = 2131952335;

        public static int permissionWallHelp = 2131952336;

        public static int permissionWallLocationReason = 2131952337;

        public static int permissionWallStorageReason = 2131952338;

        public static int permissionWallSubtitle = 2131952339;

        public static int permissionWallTitle = 2131952340;

        public static int project_id = 2131952341;

        public static int purchasesSalesCodeDashboardButton = 2131952342;

        public static int purchasesSalesCodeDashboardGetCode = 2131952343;

        public static int purchasesSalesCodeDashboardTitle = 2131952344;

        public static int registration = 2131952345;

        public static int salesCodeBrowser = 2131952346;

        public static int selectActivationLength = 2131952351;

        public static int selectPaymentMethod = 2131952352;

        public static int settingDeveloperTitle = 2131952353;

        public static int sixMonth = 2131952356;

        public static int socialDescription = 2131952357;

        public static int socialFacebook = 2131952358;

        public static int socialFacebookGroup = 2131952359;

        public static int socialFindOutMore = 2131952360;

        public static int socialInstagram = 2131952361;

        public static int socialTitle = 2131952362;

        public static int socialYouTube = 2131952363;

        public static int splashSubtitle = 2131952364;

        public static int splashTitle = 2131952365;

        public static int supportErrorMessage0 = 2131952367;

        public static int supportErrorMessage1 = 2131952368;

        public static int supportErrorMessage10 = 2131952369;

        public static int supportErrorMessage11 = 2131952370;

        public static int supportErrorMessage12 = 2131952371;

        public static int supportErrorMessage13 = 2131952372;

        public static int supportErrorMessage14 = 2131952373;

        public static int supportErrorMessage2 = 2131952374;

        public static int supportErrorMessage3 = 2131952375;

        public static int supportErrorMessage4 = 2131952376;

        public static int supportErrorMessage5 = 2131952377;

        public static int supportErrorMessage6 = 2131952378;

        public static int supportErrorMessage7 = 2131952379;

        public static int supportErrorMessage8 = 2131952380;

        public static int supportErrorMessage9 = 2131952381;

        public static int support_email = 2131952382;

        public static int support_telephone_number = 2131952383;

        public static int textCompensationTitle = 2131952384;

        public static int title_dashboard = 2131952385;

        public static int title_history = 2131952386;

        public static int title_measurement = 2131952387;

        public static int to = 2131952388;

        public static int updateRequiredButtonClose = 2131952389;

        public static int updateRequiredButtonUpdate = 2131952390;

        public static int updateRequiredMessage = 2131952391;

        public static int updateRequiredTitle = 2131952392;

        public static int url_facebook = 2131952393;

        public static int url_facebook_en = 2131952394;

        public static int url_facebook_group = 2131952395;

        public static int url_instagram = 2131952396;

        public static int url_youtube = 2131952397;

        public static int utilityInfoDialogTitle = 2131952398;

        public static int utilitySingleInputDialogHint = 2131952399;

        public static int utilitySingleInputDialogTitle = 2131952400;

        public static int walkthroughBottomLeft = 2131952401;

        public static int walkthroughBottomRight = 2131952402;

        public static int walkthroughFifthItemDescription = 2131952403;

        public static int walkthroughFifthItemTitle = 2131952404;

        public static int walkthroughFirstItemDescription = 2131952405;

        public static int walkthroughFirstItemTitle = 2131952406;

        public static int walkthroughFourthItemDescription = 2131952407;

        public static int walkthroughFourthItemTitle = 2131952408;

        public static int walkthroughSecondItemDescription = 2131952409;

        public static int walkthroughSecondItemTitle = 2131952410;

        public static int walkthroughThirdItemDescription = 2131952411;

        public static int walkthroughThirdItemTitle = 2131952412;

        public static int walkthroughTitleAfterLogo = 2131952413;
    }

    public static final class style {
        private style() {}

        public static int AlertDialogButtonStyle = 2132017154;

        public static int AlertDialogWrapContent = 2132017155;

        public static int AppTheme = 2132017165;

        public static int DialogDarkTheme = 2132017448;

        public static int DialogTheme = 2132017449;

        public static int ThemeOverlay_AppTheme_ActionBar = 2132017884;

        public static int Theme_AppCompat_Light_NoActionBar_FullScreen = 2132017790;

        public static int Widget_AppTheme_ActionBar = 2132018069;

        public static int button_gray = 2132018410;

        public static int button_red = 2132018411;

        public static int text_black = 2132018418;

        public static int text_gray = 2132018419;

        public static int text_red = 2132018420;

        public static int text_title_black = 2132018421;

        public static int text_title_blog_white = 2132018422;

        public static int text_title_white = 2132018423;

        public static int text_white = 2132018424;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] ConstraintRadioGroup = {2130904167, 2130904168,
                        2130904169, 2130904492, 2130904493, 2130904494};

        public static int ConstraintRadioGroup_selected_background_color = 0;

        public static int ConstraintRadioGroup_selected_font = 1;

        public static int ConstraintRadioGroup_selected_text_color = 2;

        public static int ConstraintRadioGroup_unSelected_background_color = 3;

        public static int ConstraintRadioGroup_unSelected_font = 4;

        public static int ConstraintRadioGroup_unSelected_text_color = 5;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 2132148230;
    }
}
