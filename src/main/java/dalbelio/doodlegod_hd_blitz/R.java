package dalbelio.doodlegod_hd_blitz;

public final class R {
    private R() {
    }

    public static final class bool {
        public static int adjust_inapp_event=0x7f050002;
        public static int can_send_mail=0x7f050003;
        public static int consumable_fix=0x7f050004;
        public static int dev2dev_ab_test_enable=0x7f050005;
        public static int disableGSN_onStart=0x7f050006;
        public static int enable_banner=0x7f050007;
        public static int facebook_auto_events=0x7f05000b;
        public static int fast_speed_ad=0x7f05000c;
        public static int fixResolution=0x7f05000d;
        public static int is_need_flush=0x7f05000e;
        public static int isarbor=0x7f050010;
        public static int sendForceRevenueToFacebook=0x7f050012;
        public static int supportJoypad=0x7f050013;
        public static int support_local_notification=0x7f050014;
        public static int support_remote_notification=0x7f050015;

        private bool() {
        }
    }

    public static final class drawable {
        public static int icon=0x7f0801a6;

        private drawable() {
        }
    }

    public static final class integer {
        public static int anr_watchdog_ms=0x7f0b0002;
        public static int orientationFromActivity=0x7f0b0056;

        private integer() {
        }
    }

    public static final class string {
        public static int adMobAppOpen=0x7f13001c;
        /**
         * Admob UnitId
         */
        public static int adMobUnit=0x7f13001d;
        public static int adjust_app_token=0x7f13001e;
        public static int adjust_event_token_Elem_10=0x7f13001f;
        public static int adjust_event_token_Elem_100=0x7f130020;
        public static int adjust_event_token_Elem_120=0x7f130021;
        public static int adjust_event_token_Elem_140=0x7f130022;
        public static int adjust_event_token_Elem_15=0x7f130023;
        public static int adjust_event_token_Elem_20=0x7f130024;
        public static int adjust_event_token_Elem_200=0x7f130025;
        public static int adjust_event_token_Elem_25=0x7f130026;
        public static int adjust_event_token_Elem_250=0x7f130027;
        public static int adjust_event_token_Elem_30=0x7f130028;
        public static int adjust_event_token_Elem_300=0x7f130029;
        public static int adjust_event_token_Elem_35=0x7f13002a;
        public static int adjust_event_token_Elem_350=0x7f13002b;
        public static int adjust_event_token_Elem_40=0x7f13002c;
        public static int adjust_event_token_Elem_400=0x7f13002d;
        public static int adjust_event_token_Elem_45=0x7f13002e;
        public static int adjust_event_token_Elem_450=0x7f13002f;
        public static int adjust_event_token_Elem_5=0x7f130030;
        public static int adjust_event_token_Elem_50=0x7f130031;
        public static int adjust_event_token_Elem_500=0x7f130032;
        public static int adjust_event_token_Elem_55=0x7f130033;
        public static int adjust_event_token_Elem_550=0x7f130034;
        public static int adjust_event_token_Elem_60=0x7f130035;
        public static int adjust_event_token_Elem_600=0x7f130036;
        public static int adjust_event_token_Elem_65=0x7f130037;
        public static int adjust_event_token_Elem_650=0x7f130038;
        public static int adjust_event_token_Elem_685=0x7f130039;
        public static int adjust_event_token_Elem_70=0x7f13003a;
        public static int adjust_event_token_Elem_75=0x7f13003b;
        public static int adjust_event_token_Elem_80=0x7f13003c;
        public static int adjust_event_token_Elem_85=0x7f13003d;
        public static int adjust_event_token_Elem_90=0x7f13003e;
        public static int adjust_event_token_Elem_95=0x7f13003f;
        public static int adjust_event_token_Lvl_110=0x7f130040;
        public static int adjust_event_token_Lvl_12=0x7f130041;
        public static int adjust_event_token_Lvl_160=0x7f130042;
        public static int adjust_event_token_Lvl_20=0x7f130043;
        public static int adjust_event_token_Lvl_200=0x7f130044;
        public static int adjust_event_token_Lvl_340=0x7f130045;
        public static int adjust_event_token_Lvl_40=0x7f130046;
        public static int adjust_event_token_Lvl_460=0x7f130047;
        public static int adjust_event_token_Lvl_5=0x7f130048;
        public static int adjust_event_token_Lvl_65=0x7f130049;
        public static int adjust_event_token_Lvl_90=0x7f13004a;
        public static int adjust_event_token_ad_impression=0x7f13004b;
        public static int adjust_event_token_element_opened_10=0x7f13004c;
        public static int adjust_event_token_element_opened_100=0x7f13004d;
        public static int adjust_event_token_element_opened_105=0x7f13004e;
        public static int adjust_event_token_element_opened_11=0x7f13004f;
        public static int adjust_event_token_element_opened_110=0x7f130050;
        public static int adjust_event_token_element_opened_115=0x7f130051;
        public static int adjust_event_token_element_opened_12=0x7f130052;
        public static int adjust_event_token_element_opened_120=0x7f130053;
        public static int adjust_event_token_element_opened_125=0x7f130054;
        public static int adjust_event_token_element_opened_13=0x7f130055;
        public static int adjust_event_token_element_opened_130=0x7f130056;
        public static int adjust_event_token_element_opened_135=0x7f130057;
        public static int adjust_event_token_element_opened_14=0x7f130058;
        public static int adjust_event_token_element_opened_140=0x7f130059;
        public static int adjust_event_token_element_opened_15=0x7f13005a;
        public static int adjust_event_token_element_opened_20=0x7f13005b;
        public static int adjust_event_token_element_opened_25=0x7f13005c;
        public static int adjust_event_token_element_opened_30=0x7f13005d;
        public static int adjust_event_token_element_opened_35=0x7f13005e;
        public static int adjust_event_token_element_opened_40=0x7f13005f;
        public static int adjust_event_token_element_opened_45=0x7f130060;
        public static int adjust_event_token_element_opened_5=0x7f130061;
        public static int adjust_event_token_element_opened_50=0x7f130062;
        public static int adjust_event_token_element_opened_55=0x7f130063;
        public static int adjust_event_token_element_opened_6=0x7f130064;
        public static int adjust_event_token_element_opened_60=0x7f130065;
        public static int adjust_event_token_element_opened_65=0x7f130066;
        public static int adjust_event_token_element_opened_7=0x7f130067;
        public static int adjust_event_token_element_opened_70=0x7f130068;
        public static int adjust_event_token_element_opened_75=0x7f130069;
        public static int adjust_event_token_element_opened_8=0x7f13006a;
        public static int adjust_event_token_element_opened_80=0x7f13006b;
        public static int adjust_event_token_element_opened_85=0x7f13006c;
        public static int adjust_event_token_element_opened_9=0x7f13006d;
        public static int adjust_event_token_element_opened_90=0x7f13006e;
        public static int adjust_event_token_element_opened_95=0x7f13006f;
        public static int adjust_event_token_in_app_purchase=0x7f130070;
        public static int adjust_event_token_int=0x7f130071;
        public static int adjust_event_token_level_completed=0x7f130072;
        public static int adjust_event_token_rew=0x7f130073;
        public static int adjust_event_token_reward_10=0x7f130074;
        public static int adjust_event_token_reward_100=0x7f130075;
        public static int adjust_event_token_reward_30=0x7f130076;
        public static int adjust_event_token_reward_300=0x7f130077;
        public static int adjust_event_token_reward_400=0x7f130078;
        public static int adjust_event_token_reward_50=0x7f130079;
        public static int adjust_event_token_reward_500=0x7f13007a;
        public static int adjust_event_token_rw1=0x7f13007b;
        public static int adjust_event_token_rw2=0x7f13007c;
        public static int adjust_event_token_rw25=0x7f13007d;
        public static int adjust_event_token_rw5=0x7f13007e;
        public static int adjust_event_token_rw50=0x7f13007f;
        public static int adjust_event_token_super_no_ads=0x7f130080;
        public static int adjust_event_token_video_1=0x7f130081;
        public static int adjust_event_token_video_10=0x7f130082;
        public static int adjust_event_token_video_100=0x7f130083;
        public static int adjust_event_token_video_25=0x7f130084;
        public static int adjust_event_token_video_30=0x7f130085;
        public static int adjust_event_token_video_5=0x7f130086;
        public static int adjust_event_token_video_50=0x7f130087;
        public static int adjust_event_token_video_watched=0x7f130088;
        public static int admobCollapsibleId=0x7f130089;
        public static int allDalbeLioGamesLink=0x7f13008a;
        /**
         * ------------------------------------- Analytics Init Delay
         */
        public static int analytics_init_delay=0x7f13008b;
        public static int analytics_libs=0x7f13008c;
        public static int app_name=0x7f13008f;
        public static int appodeal_id=0x7f13009d;
        public static int com_google_firebase_crashlytics_mapping_file_id=0x7f1300ba;
        public static int dcFreeLink=0x7f1300e8;
        public static int dcLink=0x7f1300e9;
        public static int ddFreeLink=0x7f1300ea;
        public static int ddLink=0x7f1300eb;
        public static int dev2dev=0x7f130113;
        public static int dfFreeLink=0x7f130114;
        public static int dfLink=0x7f130115;
        public static int dgFreeLink=0x7f130116;
        public static int dgLink=0x7f130117;
        public static int dkFreeLink=0x7f130119;
        public static int dkLink=0x7f13011a;
        public static int dtLink=0x7f13011b;
        public static int facebook_app_id=0x7f130166;
        public static int facebook_client_token=0x7f130167;
        public static int fb_login_protocol_scheme=0x7f13016b;
        public static int game_id=0x7f13016d;
        public static int game_service_app_id=0x7f13016e;
        public static int gcm_defaultSenderId=0x7f130173;
        public static int google_500202=0x7f130174;
        public static int google_500212=0x7f130175;
        public static int google_605732=0x7f130176;
        public static int google_605742=0x7f130177;
        public static int google_605752=0x7f130178;
        public static int google_605762=0x7f130179;
        public static int google_605772=0x7f13017a;
        public static int google_605782=0x7f13017b;
        public static int google_605792=0x7f13017c;
        public static int google_605802=0x7f13017d;
        public static int google_605812=0x7f13017e;
        public static int google_605822=0x7f13017f;
        public static int google_605832=0x7f130180;
        public static int google_605842=0x7f130181;
        public static int google_605852=0x7f130182;
        public static int google_605862=0x7f130183;
        public static int google_605872=0x7f130184;
        public static int google_605892=0x7f130185;
        public static int google_605912=0x7f130186;
        public static int google_605942=0x7f130187;
        public static int google_605962=0x7f130188;
        public static int google_605982=0x7f130189;
        public static int google_605992=0x7f13018a;
        public static int google_610000=0x7f13018b;
        public static int google_610001=0x7f13018c;
        public static int google_740512=0x7f13018d;
        public static int google_844452=0x7f13018e;
        /**
         * ------------------------------------- Google play services
         */
        public static int google_all_achievments=0x7f13018f;
        public static int google_all_leaderboard=0x7f130190;
        public static int google_api_key=0x7f130191;
        public static int google_app_id=0x7f130192;
        public static int google_crash_reporting_api_key=0x7f130193;
        public static int google_storage_bucket=0x7f130194;
        public static int heyzap_id=0x7f130195;
        /**
         * KochavaID
         */
        public static int kochavaID=0x7f1301a5;
        public static int maxBannerAdUnit=0x7f1301d9;
        public static int maxInterstitialAdUnit=0x7f1301da;
        public static int maxMRECAdUnit=0x7f1301db;
        public static int maxRewarderAdUnit=0x7f1301dc;
        public static int maxSDK_KEY=0x7f1301dd;
        public static int namePackage=0x7f130271;
        public static int namePackage_from_huawei_1=0x7f130272;
        public static int namePackage_from_huawei_2=0x7f130273;
        public static int nativex_app_id=0x7f130277;
        public static int need_available_ram=0x7f130278;
        public static int orientation=0x7f130287;
        public static int platform=0x7f13028e;
        public static int playstore_public_key=0x7f13028f;
        public static int project_id=0x7f130292;
        public static int short_game_id=0x7f1302a0;
        /**
         * Steam
         */
        public static int steam_crosspromo_url=0x7f1302a8;
        public static int store_id=0x7f1302a9;
        public static int supersonic_app_id=0x7f1302aa;
        public static int tiktok_app_id=0x7f1302ab;
        public static int twitter_callback_oauth=0x7f13034c;
        public static int twitter_consumer_key=0x7f13034d;
        public static int twitter_consumer_secret=0x7f13034e;
        public static int utmGameName=0x7f130351;
        public static int versionCode=0x7f130352;
        public static int versionName=0x7f130353;
        public static int version_type=0x7f130354;
        /**
         * Metrica
         */
        public static int yandexMetricaID=0x7f130358;

        private string() {
        }
    }
}
