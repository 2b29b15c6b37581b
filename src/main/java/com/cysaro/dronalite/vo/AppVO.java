/*
 * Mutable settings holder for app-wide appearance and behaviour: splash and top-bar images, header
 * and status-bar colours, support contacts, feature switches and the launch screen, plus a root
 * CategoryVO and a list of GroupsVO. Every field is private with a plain getter and setter, and no
 * method reads any other field, so the object keeps no rules of its own beyond its defaults. The
 * constructor creates an empty CategoryVO and an empty group list, so both are non-null until a
 * setter replaces them. splashvo and timestamp start null, while most other strings start empty.
 */
package com.cysaro.dronalite.vo;

import java.util.ArrayList;

public class AppVO {
    /**
     * Root category; it is non-null unless setCategoryVO passes null.
     */
    private CategoryVO categoryVO;
    private ArrayList<GroupsVO> grouplist;
    private SplashVO splashvo;
    private String cat_list_type="";
    private String timestamp;
    private String splash_bg_color="";
    private String top_bar_img="";
    private String spalsh_logo_img="";
    /**
     * Independent of cat_list_type. Nothing here copies one into the other, so a caller that needs
     * the old value must save it itself.
     */
    private String prevCat_list_type="";
    private String splashLogoUrl = "";
    private String bannerUrl = "";

    private boolean switchChannelVisible = false;
    private boolean subscriptionVisible = false;
    /**
     * Defaults to true, as do kf_enable and kb_enable, so these features are on until set to
     * false.
     */
    private boolean recommendable= true;

    private boolean kf_enable = true;
    private boolean kb_enable = true;

    /**
     * Defaults to "KB"; any string is accepted.
     */
    private String launchScreen = "KB";



    /**
     * Default titles, kept until setCattitle or setAuthtitle replaces them.
     */
    private String cattitle = "Category";
    private String authtitle = "Author";
    private String id = "";
    private String top_bar_icon="";
    private String splashAppIcon="";
    private String top_bar_text="";
    private String about_us="";
    private String support_email = "";
    private String support_url = "";
    /**
     * Read and written through getOem and setOem, whose names differ from the field name.
     */
    private boolean oem_status = false;

    /**
     * False by default.
     */
    private boolean screenshot_disabled = false;

    /**
     * Colour and style strings are kept exactly as given, with no parsing or checks.
     */
    private String header_color= "";
    private String header_style= "";
    private String statusbar_color= "";

    public boolean getOem(){
        return oem_status;
    }
    public void setOem(boolean oem){
        this.oem_status = oem;
    }
    public String getSupport_email(){ return support_email;}
    public void setSupport_email(String support_email){ this.support_email = support_email;}
    public String getSupport_url(){ return support_url;}

    public boolean getScreenshot_disabled() {
        return screenshot_disabled;
    }

    public void setScreenshot_disabled(boolean screenshot_disabled) {
        this.screenshot_disabled = screenshot_disabled;
    }

    public void setSupport_url(String support_url){ this.support_url = support_url;}
    public String getAbout_us(){ return about_us;}
    public void setAbout_us(String about_us){ this.about_us = about_us;}
    public String getHeader_color(){ return header_color;}
    public void setHeader_color(String header_color){this.header_color = header_color;}
    public String getHeader_style(){return header_style;}
    public void setHeader_style(String header_style){this.header_style = header_style;}
    public String getStatusbar_color(){return statusbar_color;}
    public void setStatusbar_color(String statusbar_color){this.statusbar_color = statusbar_color;}



    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public boolean isSwitchChannelVisible() {
        return switchChannelVisible;
    }

    public void setSwitchChannelVisible(boolean switchChannelVisible) {
        this.switchChannelVisible = switchChannelVisible;
    }

    public boolean isSubscriptionVisible() {
        return subscriptionVisible;
    }

    public void setSubscriptionVisible(boolean subscriptionVisible) {
        this.subscriptionVisible = subscriptionVisible;
    }

    public String getLaunchScreen() {
        return launchScreen;
    }

    public void setLaunchScreen(String launchScreen) {
        this.launchScreen = launchScreen;
    }

    public AppVO(){
        categoryVO = new CategoryVO();
        grouplist=new ArrayList<>();
    }

    public String getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getCattitle(){return cattitle;}
    public void setCattitle(String cattitle){this.cattitle = cattitle;}

    public String getAuthtitle(){return authtitle;}
    public void setAuthtitle(String auttitle){this.authtitle = auttitle;}

    public SplashVO getSplashvo(){return splashvo;}
    public void setSplashvo(SplashVO splashvo){this.splashvo = splashvo;}

    public boolean isRecommendable() {
        return recommendable;
    }

    public void setRecommendable(boolean recommendable) {
        this.recommendable = recommendable;
    }





    /**
     * Returns the stored list itself, not a copy, so changes made by callers show up here.
     */
    public ArrayList<GroupsVO> getGrouplist() {
        return grouplist;
    }
    /**
     * Replaces the list reference; after a null argument, getGrouplist returns null.
     */
    public void setGrouplist(ArrayList<GroupsVO> grouplist) {
        this.grouplist = grouplist;
    }
    public String getCat_list_type() {
        return cat_list_type;
    }
    public void setCat_list_type(String cat_list_type) {
        this.cat_list_type = cat_list_type;
    }
    public String getSplash_bg_color() {
        return splash_bg_color;
    }
    public void setSplash_bg_color(String splash_bg_color) {
        this.splash_bg_color = splash_bg_color;
    }
    public String getTop_bar_img() {
        return top_bar_img;
    }
    public void setTop_bar_img(String top_bar_img) {
        this.top_bar_img = top_bar_img;
    }
    public String getSpalsh_logo_img() {
        return spalsh_logo_img;
    }
    public void setSpalsh_logo_img(String spalsh_logo_img) {
        this.spalsh_logo_img = spalsh_logo_img;
    }
    public String getTop_bar_icon(){
        return top_bar_icon;
    }
    public void setTop_bar_icon(String top_bar_icon){this.top_bar_icon = top_bar_icon ;}
    public String getSplashAppIcon(){
        return splashAppIcon;
    }
    public void setSplashAppIcon(String splashAppIcon){this.splashAppIcon = splashAppIcon ;}
    public String getTop_bar_text(){
        return top_bar_text;
    }
    public void setTop_bar_text(String top_bar_text){this.top_bar_text = top_bar_text ;}
    public String getPrevCat_list_type() {
        return prevCat_list_type;
    }
    public void setPrevCat_list_type(String prevCat_list_type) {
        this.prevCat_list_type = prevCat_list_type;
    }

    public boolean isKf_enable() {
        return kf_enable;
    }

    public void setKf_enable(boolean kf_enable) {
        this.kf_enable = kf_enable;
    }

    public boolean isKb_enable() {
        return kb_enable;
    }

    public void setKb_enable(boolean kb_enable) {
        this.kb_enable = kb_enable;
    }

    public String getSplashLogoUrl() {
        return splashLogoUrl;
    }

    public void setSplashLogoUrl(String splashLogoUrl) {
        this.splashLogoUrl = splashLogoUrl;
    }

    /**
     * Returns the stored object itself, so changes made by callers affect this holder.
     */
    public CategoryVO getCategoryVO() {
        return categoryVO;
    }

    public void setCategoryVO(CategoryVO categoryVO) {
        this.categoryVO = categoryVO;
    }

}
