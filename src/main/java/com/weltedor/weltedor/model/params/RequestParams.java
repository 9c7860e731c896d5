/*
 * Collects the string key/value pairs for one API request. Helpers fill groups of fields from
 * appInfo and deviceInfo, which must be set before any add method runs, as RequestParamsFactory
 * does. Repeated keys overwrite, so the last add wins. build() appends a "hash" computed over
 * everything present and returns the map.
 */
package com.weltedor.weltedor.model.params;

import com.weltedor.weltedor.billing.client.api.Purchase;
import com.weltedor.weltedor.helper.DeviceInfo;
import com.weltedor.weltedor.helper.SessionInfo;
import com.weltedor.weltedor.model.request.purchase.PurchaseListSerializer;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

public class RequestParams {

  /**
   * build() returns this same map, not a copy. Later putParam or clear() calls change a map that
   * was already handed out.
   */
  private Map<String, String> params = new HashMap<>();
  SessionInfo appInfo;
  DeviceInfo deviceInfo;

  private void addUserParams() {
    putParam("userId", appInfo.getUserId());
    putParam("uhash", appInfo.getUserName());
    putParam("identifierForVendor", deviceInfo.getAndroidId());
  }

  public void addCommonParams() {
    putParam("buildType", deviceInfo.getStoreName());
    putParam("version", deviceInfo.getVersionName());
    putParam("lang", deviceInfo.getLanguage());
    // A random UUID on each call, so two builds with equal other fields still hash differently.
    putParam("fingerprint", UUID.randomUUID().toString());
    // User fields are added only for a logged-in session; otherwise the map has no userId, uhash
    // or identifierForVendor unless added elsewhere.
    if (appInfo.isLoggedIn()) {
      addUserParams();
    }
  }

  public void addUserIds(String userId, String uhash){
    putParam("userId", userId);
    putParam("uhash", uhash);
  }

  public void addPurchaseParams(String orderId, String productId, String purchaseToken) {
    putParam("packageName", deviceInfo.getPackageName());
    putParam("", orderId);
    putParam("productId", productId);
    putParam("purchaseToken", purchaseToken);
  }

  public void addPurchasesParams(String orderId, List<Purchase> purchaseList) {
    putParam("packageName", deviceInfo.getPackageName());
    putParam("", orderId);
    putParam("purchases", PurchaseListSerializer.toJson(purchaseList));
  }

  /**
   * Called after addCommonParams, this overwrites version and replaces buildType with a fixed
   * value.
   */
  public void addDeviceParams() {
    putParam("identifierForVendor", deviceInfo.getAndroidId());
    putParam("version", deviceInfo.getVersionName());
    putParam("name", deviceInfo.getDeviceName());
    putParam("systemVersion", deviceInfo.getOsVersion());
    putParam("systemName", "android");
    putParam("buildType", "googlePlay");
    putParam("firstCountry", deviceInfo.getCountry());
    putParam("firstLang", deviceInfo.getLocaleTag());
  }

  public void putParam(String key, String value) {
    params.put(key, value);
  }

  public void clear() {
    params.clear();
  }

  public Map<String, String> build() {
    try {
      // The hash covers the map as it stands, including any "hash" key from an earlier build, so
      // call clear() before reusing the object.
      putParam("hash", ParamHasher.hashParams(params));
    } catch (NoSuchAlgorithmException | RuntimeException e) {
      // Without its seed and format the hasher cannot run: the params go without a hash.
      Timber.e("Args hashing error. %s", e.getMessage());
    }
    return params;
  }
}
