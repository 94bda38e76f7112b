package dns.hosts.server.change;

/**
 * Written by hand, as Maven has no generator: the free build.
 */
public final class BuildConfig {
    public static final Boolean isVip = false;
    public static final boolean hideVip = false;
    public static final boolean hideAds = false;
}
