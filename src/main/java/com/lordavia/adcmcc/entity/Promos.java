/*
 * Holds one promotion record as plain fields with matching getters and setters and no logic, and
 * implements Serializable so it can travel through Java serialization, such as Intent extras.
 */
package com.lordavia.adcmcc.entity;

import java.io.Serializable;

public class Promos implements Serializable {

    /**
     * Each String field stays null until its setter runs; none of the setters check, trim or
     * convert what they are given.
     */
    private String adUrl;
    private String contactId;
    private String actId;
    private String rzzzid;
    /**
     * adPosType and creativeType are plain ints with no range checks, and their default of 0
     * cannot be told apart from a value set to 0.
     */
    private int adPosType;
    private int creativeType;
    private String notifyText;
    private String notifyTitle;
    private String goUrl;

    public String getActId() {
        return actId;
    }

    public int getAdPosType() {
        return adPosType;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public String getContactId() {
        return contactId;
    }

    public int getCreativeType() {
        return creativeType;
    }

    public String getGoUrl() {
        return goUrl;
    }

    public String getNotifyText() {
        return notifyText;
    }

    public String getNotifyTitle() {
        return notifyTitle;
    }

    public String getRzzzid() {
        return rzzzid;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public void setAdPosType(int adPosType) {
        this.adPosType = adPosType;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setCreativeType(int creativeType) {
        this.creativeType = creativeType;
    }

    public void setGoUrl(String goUrl) {
        this.goUrl = goUrl;
    }

    public void setNotifyText(String notifyText) {
        this.notifyText = notifyText;
    }

    public void setNotifyTitle(String notifyTitle) {
        this.notifyTitle = notifyTitle;
    }

    public void setRzzzid(String rzzzid) {
        this.rzzzid = rzzzid;
    }
}
