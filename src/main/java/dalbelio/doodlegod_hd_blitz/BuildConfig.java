package dalbelio.doodlegod_hd_blitz;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "dalbelio.doodlegod_hd_blitz";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 403063;
    public static final String VERSION_NAME = "4.3.63";
}
