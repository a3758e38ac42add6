/*
 * A LitePal record of one user's membership and mini-program login data, filled from server JSON
 * with "id" mapped to serviceId. TGUserModel finds it by matching its own serviceId to this one,
 * reads the membership flag in jugementIsVip and deletes it in toDelete. saveOrUpdate inserts the
 * row or updates rows with the same serviceId.
 */
package com.example.yeastjun.utils.sql;

import android.util.Log;

import com.example.yeastjun.base.TGBaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

// 这里整个的信息，是属于用户的
public class TGUserExtModel extends TGBaseModel {
    private static final String TAG = "TGUserExtModel- ";

    @SerializedName("id")
    private Integer serviceId;

    private String plartformCode;

    /**
     * The table column defaults to 0, but the in-memory field can still be null; jugementIsVip
     * treats null as not a member.
     */
    @Column(defaultValue= "0")
    private Boolean isMemebership; // 是否会员
    private String membershipExpirationTime;  // 会员过期的时间
    /**
     * Being a primitive, it is 0 when unset, and updateAll skips a 0, so a type of 0 never
     * overwrites a stored type here.
     */
    private int memershipType;  // 会员的类型

    private String openid; // 小程序的openid
    private String expirationTime; // 小程序认证的时间
    private String sessionKey; // 小程序
    private String profile;

    public Integer getServiceId() {
        return serviceId;
    }

    public void setServiceId(Integer serviceId) {
        this.serviceId = serviceId;
    }

    public Boolean getMemebership() {
        return isMemebership;
    }

    public void setMemebership(Boolean memebership) {
        isMemebership = memebership;
    }

    public String getMembershipExpirationTime() {
        return membershipExpirationTime;
    }

    public void setMembershipExpirationTime(String membershipExpirationTime) {
        this.membershipExpirationTime = membershipExpirationTime;
    }

    public int getMemershipType() {
        return memershipType;
    }

    public void setMemershipType(int memershipType) {
        this.memershipType = memershipType;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(String expirationTime) {
        this.expirationTime = expirationTime;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getPlartformCode() {
        return plartformCode;
    }

    public void setPlartformCode(String plartformCode) {
        this.plartformCode = plartformCode;
    }

    /**
     * Updates every row sharing this serviceId, or inserts when none matches; the debug log only
     * flags duplicates and does not remove them. Null fields keep their stored values on update
     * because no setToDefault is called.
     */
    public void saveOrUpdate() {

        // check exsit items count
        List<TGUserExtModel> allTestData = LitePal.where("serviceId = ?", String.valueOf(getServiceId())).find(TGUserExtModel.class);
        if (allTestData.size() > 0) {

            if(allTestData.size() > 1) {
                Log.d(TAG, "saveOrUpdate: userext count is over 1.!");
            }

            // record exists, update it
            updateAll("serviceId = ?", String.valueOf(getServiceId()));
        } else {
            // not stored yet, create it
            save();
        }
    }
}
