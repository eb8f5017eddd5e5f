/*
 * A Serializable holder for ad identifiers: an app id, interstitial, banner, native and video unit
 * ids, plus an integer enable flag. Each field has a getter and a setter. The no-argument
 * constructor leaves every string empty and the flag at 0. The full constructor sets all six
 * fields in argument order.
 */
package unnamed;

import java.io.Serializable;

public class AdmobConfig implements Serializable {

    private String admobAppId = "";
    private String admobInter = "";
    private String admobBanner = "";
    private String admobNative = "";
    private String admobVideo = "";
    /**
     * Stored as an int rather than a boolean; nothing here limits it to 0 or 1.
     */
    private int isAdmobEnable = 0;

    public AdmobConfig() {
    }

    /**
     * Arguments are stored as given, so a null argument replaces the empty-string default.
     */
    public AdmobConfig(String admobAppId, String admobInter, String admobBanner, String admobNative, String admobVideo, int isAdmobEnable) {
        this.admobAppId = admobAppId;
        this.admobInter = admobInter;
        this.admobBanner = admobBanner;
        this.admobNative = admobNative;
        this.admobVideo = admobVideo;
        this.isAdmobEnable = isAdmobEnable;
    }

    public String getAdmobAppId() {
        return admobAppId;
    }

    public void setAdmobAppId(String admobAppId) {
        this.admobAppId = admobAppId;
    }

    public String getAdmobInter() {
        return admobInter;
    }

    public void setAdmobInter(String admobInter) {
        this.admobInter = admobInter;
    }

    public String getAdmobBanner() {
        return admobBanner;
    }

    public void setAdmobBanner(String admobBanner) {
        this.admobBanner = admobBanner;
    }

    public String getAdmobNative() {
        return admobNative;
    }

    public void setAdmobNative(String admobNative) {
        this.admobNative = admobNative;
    }

    public String getAdmobVideo() {
        return admobVideo;
    }

    public void setAdmobVideo(String admobVideo) {
        this.admobVideo = admobVideo;
    }

    public int getIsAdmobEnable() {
        return isAdmobEnable;
    }

    public void setIsAdmobEnable(int isAdmobEnable) {
        this.isAdmobEnable = isAdmobEnable;
    }
}
