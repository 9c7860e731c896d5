/*
 * Status reply whose "response" array becomes the profile list. getProfiles returns null when that
 * key is absent.
 */
package com.weltedor.weltedor.model.profile;

import com.google.gson.annotations.SerializedName;
import com.weltedor.weltedor.model.status.StatusResponse;

import java.util.List;

public class ProfileListResponse extends StatusResponse {

    @SerializedName("response")
    private List<Profile> profiles = null;

    public List<Profile> getProfiles() {
        return profiles;
    }

}
