package ralbeNex.BatteryStat;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
