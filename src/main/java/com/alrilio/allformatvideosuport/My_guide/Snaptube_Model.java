/*
 * Holds a flat set of string settings grouped by name prefix: the admob_* fields, the check_ad_*
 * switches, the fb_* and native_banner1 fields, and the moreapps, privacypolicy, gamezop_url and
 * check_gamezop_btn values. Every field is a public String with a getter and setter that only read
 * or write it, so direct access and the accessors see the same value. No defaults are assigned, so
 * each field stays null until written, and no method checks or converts anything.
 */
package com.alrilio.allformatvideosuport.My_guide;

public class Snaptube_Model {

    /**
     * Values are kept as plain text, the check_ad_* switches included, so any caller that treats
     * them as flags has to compare or parse the string itself.
     */
    public String admob_banner, admob_appid, check_ad_tapto_start, check_ad_vidlist_adapter, admob_interid, admob_nativeid,
            admob_splash_interid, check_ad_banner, check_ad_native, check_ad_splash, check_ad_getstarted, check_ad_adwv_ext,
            check_ad_audiolist_adapter,check_ad_main_act,check_ad_insta,moreapps,privacypolicy;


    /**
     * Being public, these fields can be written directly, bypassing the setters below; both paths
     * change the same storage.
     */
    public String fb_inter1,native_banner1,fb_native1;
    public String gamezop_url,check_gamezop_btn;



    /**
     * Each getter returns the field unchanged, so a field that was never set yields null rather
     * than an empty string.
     */
    public String getCheck_ad_audiolist_adapter() {
        return check_ad_audiolist_adapter;
    }

    /**
     * Setters store the argument without trimming or checking it, so null or an empty string is
     * accepted and replaces any earlier value.
     */
    public void setCheck_ad_audiolist_adapter(String check_ad_audiolist_adapter) {
        this.check_ad_audiolist_adapter = check_ad_audiolist_adapter;
    }

    public String getCheck_ad_vidlist_adapter() {
        return check_ad_vidlist_adapter;
    }

    public void setCheck_ad_vidlist_adapter(String check_ad_vidlist_adapter) {
        this.check_ad_vidlist_adapter = check_ad_vidlist_adapter;
    }

    public String getAdmob_banner() {
        return admob_banner;
    }

    public void setAdmob_banner(String admob_banner) {
        this.admob_banner = admob_banner;
    }

    public String getAdmob_appid() {
        return admob_appid;
    }

    public void setAdmob_appid(String admob_appid) {
        this.admob_appid = admob_appid;
    }

    public String getAdmob_interid() {
        return admob_interid;
    }

    public void setAdmob_interid(String admob_interid) {
        this.admob_interid = admob_interid;
    }

    public String getAdmob_splash_interid() {
        return admob_splash_interid;
    }

    public void setAdmob_splash_interid(String admob_splash_interid) {
        this.admob_splash_interid = admob_splash_interid;
    }

    public String getAdmob_nativeid() {
        return admob_nativeid;
    }

    public void setAdmob_nativeid(String admob_nativeid) {
        this.admob_nativeid = admob_nativeid;
    }

    /**
     * The check_ad_* pairs from here down follow the same read and write pattern and give no
     * meaning of their own to the stored text.
     */
    public String getCheck_ad_banner() {
        return check_ad_banner;
    }

    public void setCheck_ad_banner(String check_ad_banner) {
        this.check_ad_banner = check_ad_banner;
    }

    public String getCheck_ad_native() {
        return check_ad_native;
    }

    public void setCheck_ad_native(String check_ad_native) {
        this.check_ad_native = check_ad_native;
    }

    public String getCheck_ad_splash() {
        return check_ad_splash;
    }

    public void setCheck_ad_splash(String check_ad_splash) {
        this.check_ad_splash = check_ad_splash;
    }

    public String getCheck_ad_getstarted() {
        return check_ad_getstarted;
    }

    public void setCheck_ad_getstarted(String check_ad_getstarted) {
        this.check_ad_getstarted = check_ad_getstarted;
    }

    public String getCheck_ad_tapto_start() {
        return check_ad_tapto_start;
    }

    public void setCheck_ad_tapto_start(String check_ad_tapto_start) {
        this.check_ad_tapto_start = check_ad_tapto_start;
    }

    public String getCheck_ad_adwv_ext() {
        return check_ad_adwv_ext;
    }

    public void setCheck_ad_adwv_ext(String check_ad_adwv_ext) {
        this.check_ad_adwv_ext = check_ad_adwv_ext;
    }

    public String getCheck_ad_main_act() {
        return check_ad_main_act;
    }

    public void setCheck_ad_main_act(String check_ad_main_act) {
        this.check_ad_main_act = check_ad_main_act;
    }

    public String getCheck_ad_insta() {
        return check_ad_insta;
    }

    public void setCheck_ad_insta(String check_ad_insta) {
        this.check_ad_insta = check_ad_insta;
    }

    /**
     * moreapps and privacypolicy are only held here; nothing in this class builds, checks or opens
     * a link from them.
     */
    public String getMoreapps() {
        return moreapps;
    }

    public void setMoreapps(String moreapps) {
        this.moreapps = moreapps;
    }

    public String getPrivacypolicy() {
        return privacypolicy;
    }

    public void setPrivacypolicy(String privacypolicy) {
        this.privacypolicy = privacypolicy;
    }

    /**
     * The fb_* and native_banner1 accessors below reach the fields declared on their own line
     * above, with the same plain read and write behaviour.
     */
    public String getFb_inter1() {
        return fb_inter1;
    }

    public void setFb_inter1(String fb_inter1) {
        this.fb_inter1 = fb_inter1;
    }

    public String getNative_banner1() {
        return native_banner1;
    }

    public void setNative_banner1(String native_banner1) {
        this.native_banner1 = native_banner1;
    }

    public String getFb_native1() {
        return fb_native1;
    }

    public void setFb_native1(String fb_native1) {
        this.fb_native1 = fb_native1;
    }

    /**
     * gamezop_url and check_gamezop_btn are stored independently, so setting one neither changes
     * nor requires the other.
     */
    public String getGamezop_url() {
        return gamezop_url;
    }

    public void setGamezop_url(String gamezop_url) {
        this.gamezop_url = gamezop_url;
    }

    public String getCheck_gamezop_btn() {
        return check_gamezop_btn;
    }

    public void setCheck_gamezop_btn(String check_gamezop_btn) {
        this.check_gamezop_btn = check_gamezop_btn;
    }
}
