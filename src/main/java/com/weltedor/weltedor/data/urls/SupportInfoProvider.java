/*
 * Turns one base address into the address of each backend call by appending a fixed path segment,
 * with no separator added between them. A subclass must set the base before any getter is used.
 * Every getter reads the base afresh, so changing it changes all addresses at once.
 */
package com.weltedor.weltedor.data.urls;

/**
 * Addresses of the backend's calls and of the support pages, all under one base address.
 */
public class SupportInfoProvider {

    /**
     * Set by the subclass, here from a string resource. It must end with the separator the server
     * expects: a base ending in "v1/" gives "v1/social", while one ending in "v1" gives
     * "v1social". While it is null, Java string concatenation yields "nullsocial".
     */
    protected String baseUrl;

    public String getSocialNetworksUrl() {
        return baseUrl + "social";
    }

    public String getSupportUrl() {
        return baseUrl + "support";
    }

    public String getAddTelegramUrl() {
        return baseUrl + "addTelegram";
    }

    public String getAddVkUrl() {
        return baseUrl + "addVk";
    }

    public String getAddWhatsAppUrl() {
        return baseUrl + "addWhatsApp";
    }

    public String getSendPushUrl() {
        return baseUrl + "sendPush";
    }

    public String getPushTokenUrl() {
        return baseUrl + "pushToken";
    }

    public String getPurchaseAccessUrl() {
        return baseUrl + "purchaseAccess";
    }

    public String getAndroidProductsUrl() {
        return baseUrl + "androidProducts";
    }

    public String getPurchaseUrl() {
        return baseUrl + "purchase";
    }

    public String getRestoreAndroidPaymentUrl() {
        return baseUrl + "restoreAndroidPayment";
    }

    public String getPaymentAndroidUrl() {
        return baseUrl + "paymentAndroid";
    }

    public String getReportUrl() {
        return baseUrl + "report";
    }

    public String getUserUrl() {
        return baseUrl + "user";
    }

    public String getProfilesUrl() {
        return baseUrl + "profiles";
    }

    public String getAgreementUrl() {
        return baseUrl + "agreement";
    }

    public String getFilterListUrl() {
        return baseUrl + "filterList";
    }

    public String getSetNicknameUrl() {
        return baseUrl + "setNickname";
    }

    public String getDeleteAccountUrl() {
        return baseUrl + "deleteAccount";
    }

    public String getDeleteProfileUrl() {
        return baseUrl + "deleteProfile";
    }

    public String getPushSwitchUrl() {
        return baseUrl + "pushSwitch";
    }

    public String getOnlineUrl() {
        return baseUrl + "online";
    }
}
