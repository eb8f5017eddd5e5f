package unnamed;

// Stand-in for the ad SDK's ad request: carries nothing, since the stand-in never fills an ad.
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
