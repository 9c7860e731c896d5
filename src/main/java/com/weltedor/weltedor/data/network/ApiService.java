/*
 * Declares the backend calls for Retrofit. Each method is a form-encoded POST whose @Url argument
 * gives the target, so the URL can change per call; a relative one resolves against the client's
 * base URL. The map's entries become the form fields. A null map, key or value makes Retrofit
 * throw when the call is built. The declared response type picks the class the converter in
 * BaseApiClient decodes into.
 */
package com.weltedor.weltedor.data.network;

import com.weltedor.weltedor.data.model.license.LicenseResponse;
import com.weltedor.weltedor.data.model.online.OnlineResponse;
import com.weltedor.weltedor.data.model.purchase.PurchaseInfoResponse;
import com.weltedor.weltedor.data.model.redirect.RedirectInfo;
import com.weltedor.weltedor.model.agreement.AgreementResponse;
import com.weltedor.weltedor.model.filter.FilterListResponse;
import com.weltedor.weltedor.model.generic.GenericResponse;
import com.weltedor.weltedor.model.id.IdResponse;
import com.weltedor.weltedor.model.pid.PidResponse;
import com.weltedor.weltedor.model.profile.ProfileListResponse;
import com.weltedor.weltedor.model.simple.SimpleResponse;
import com.weltedor.weltedor.model.user.UserResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The backend's calls: each one posts its params as a form to the URL it is given.
 */
public interface ApiService {

    /**
     * The answer is decoded as a PidResponse.
     */
    @FormUrlEncoded
    @POST
    Call<PidResponse> addAccount(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<SimpleResponse> sendPush(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<SimpleResponse> sendPushToken(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<SimpleResponse> getPurchaseAccess(@Url String url, @FieldMap Map<String, String> params);

    /**
     * The answer is a RedirectInfo with the payment page an external purchase continues on.
     */
    @FormUrlEncoded
    @POST
    Call<RedirectInfo> sendPurchase(@Url String url, @FieldMap Map<String, String> params);

    /**
     * Submitting and restoring a Play payment share LicenseResponse, so both end with the licence
     * the server now holds.
     */
    @FormUrlEncoded
    @POST
    Call<LicenseResponse> sendAndroidPayment(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<LicenseResponse> restoreAndroidPayment(@Url String url, @FieldMap Map<String, String> params);

    /**
     * Returns the items on sale, screen texts, licence and restore flags in one
     * PurchaseInfoResponse.
     */
    @FormUrlEncoded
    @POST
    Call<PurchaseInfoResponse> getAndroidProducts(@Url String url, @FieldMap Map<String, String> params);

    /**
     * The answer is an IdResponse.
     */
    @FormUrlEncoded
    @POST
    Call<IdResponse> sendReport(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<UserResponse> getUser(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<ProfileListResponse> getProfiles(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<AgreementResponse> getAgreement(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<FilterListResponse> getFilterList(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<SimpleResponse> setNickname(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<SimpleResponse> deleteAccount(@Url String url, @FieldMap Map<String, String> params);

    /**
     * Unlike switchPush, which yields a SimpleResponse, this call decodes into GenericResponse.
     */
    @FormUrlEncoded
    @POST
    Call<GenericResponse> deleteProfile(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<SimpleResponse> switchPush(@Url String url, @FieldMap Map<String, String> params);

    /**
     * The answer lists the profile's sessions as TimeRange entries in Unix seconds.
     */
    @FormUrlEncoded
    @POST
    Call<OnlineResponse> getOnline(@Url String url, @FieldMap Map<String, String> params);
}
