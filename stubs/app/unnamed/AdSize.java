package unnamed;

// Stand-in for the ad SDK's banner sizes: the two sizes the banner loader asks for.
public class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize LARGE_BANNER = new AdSize();

    private AdSize() {
    }
}
