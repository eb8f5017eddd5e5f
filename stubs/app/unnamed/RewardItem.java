package unnamed;

// Stand-in for the ad SDK's reward item. The stand-in never grants a reward, so none is made.
public interface RewardItem {

    int getAmount();
}
