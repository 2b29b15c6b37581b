/*
 * Holds text and image URL strings for a splash screen. The fields start as null, but every getter
 * maps a null field to an empty string, so callers can use the values without null checks.
 */
package com.cysaro.dronalite.vo;

public class SplashVO {

    private String splashText;
    private String splashLOGOText;
    private String splashLogoUrl;

    private String splashbgUrl;

    /**
     * A setter may still store null, and the getter then returns "": after setSplashText(null),
     * getSplashText() gives "".
     */
    public String getSplashText() {
        return splashText==null?"":splashText;
    }

    public void setSplashText(String splashText) {
        this.splashText = splashText;
    }

    public String getSplashLogoUrl() {
        return splashLogoUrl==null?"":splashLogoUrl;
    }

    public void setSplashLogoUrl(String splashLogoUrl) {
        this.splashLogoUrl = splashLogoUrl;
    }

    public String getSplashbgUrl() {
        return splashbgUrl==null?"":splashbgUrl;
    }

    public void setSplashbgUrl(String splashbgUrl) {
        this.splashbgUrl = splashbgUrl;
    }

    public String getSplashLOGOText() {
        return splashLOGOText==null?"":splashLOGOText;
    }

    public void setSplashLOGOText(String splashLOGOText) {
        this.splashLOGOText = splashLOGOText;
    }
}
