/*
 * A LitePal record of a user profile, filled from server JSON with "id" mapped to serviceId. It
 * links to two other records by that id: the TGUserExtModel with the same serviceId and the
 * TGResource whose userId equals it. Both are loaded on first get and kept once found.
 * jugementIsVip reads membership through the ext record, saveOrUpdate writes the user row, and
 * toDelete removes both linked records before the user. The follow, fan and like counters and
 * isFollowed are held only in memory.
 */
package com.example.yeastjun.utils.sql;

import android.util.Log;

import com.example.yeastjun.base.TGBaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

public class TGUserModel extends TGBaseModel {
    private static final String TAG = "TGUserModel- ";

    @SerializedName("id")
    private Integer serviceId;

    private Integer sex;
    private String headUrl;
    private String email;
    private String phone;

    // 金币数量
    private long coinCount = 0;

    // 服务器数据，不存入数据库
    @Column(ignore = true)
    private Integer followCount = 0;
    /**
     * Ignored columns are never written, so an object loaded from the database has these at their
     * initial 0 or false, not the server's values.
     */
    @Column(ignore = true)
    private Integer fansCount = 0;
    @Column(ignore = true)
    private Integer allPostLikedCount = 0;

    @Column(ignore = true)
    private Boolean isFollowed = false; // 我是否关注了

    private TGUserExtModel userExt;
    private String username;  // 普通存储的信息
    private String createTime;
    private TGResource headBgResource;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getCoinCount() {
        return coinCount;
    }

    public void setCoinCount(long coinCount) {
        this.coinCount = coinCount;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getFollowCount() {
        return followCount;
    }

    public void setFollowCount(Integer followCount) {
        this.followCount = followCount;
    }

    public Integer getFansCount() {
        return fansCount;
    }

    public void setFansCount(Integer fansCount) {
        this.fansCount = fansCount;
    }

    public Integer getAllPostLikedCount() {
        return allPostLikedCount;
    }

    public void setAllPostLikedCount(Integer allPostLikedCount) {
        this.allPostLikedCount = allPostLikedCount;
    }

    public Boolean getFollowed() {
        return isFollowed;
    }

    public void setFollowed(Boolean followed) {
        isFollowed = followed;
    }

    public Integer getServiceId() {
        return serviceId;
    }

    public void setServiceId(Integer serviceId) {
        this.serviceId = serviceId;
    }

    public TGResource getHeadBgResource() {
        // A found row is kept, but a null result is not, so each call repeats the query until a
        // row exists. The first row with this userId is taken, whatever its subType.
        if (headBgResource == null) {
            headBgResource = LitePal.where("userId = ?", String.valueOf(getServiceId())).findFirst(TGResource.class);
        }

        return headBgResource;
    }

    public void setHeadBgResource(TGResource headBgResource) {
        this.headBgResource = headBgResource;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public TGUserExtModel getUserExt() {
        if (userExt == null) {
            // The same lazy lookup, by serviceId; once setUserExt gives a non-null value, no query
            // is made.
            userExt = LitePal.where("serviceId = ?", String.valueOf(getServiceId())).findFirst(TGUserExtModel.class);
        }
        return userExt;
    }

    public Boolean jugementIsVip() {
        // Returns true only when an ext record exists and its flag is Boolean true; a missing
        // record or a null flag gives false.
        TGUserExtModel tgUserExtModel = this.getUserExt();

        if(tgUserExtModel == null) {
            return false;
        }

        if (tgUserExtModel.getMemebership() == null) {
            return false;
        }

        if (tgUserExtModel.getMemebership() == true) {
            return true;
        }

        return false;
    }

    public void setUserExt(TGUserExtModel userExt) {
        this.userExt = userExt;
    }

    public TGUserModel() {
        // Repeats the field initializers, so a new object starts with zero counts and isFollowed
        // false rather than null.
        followCount = 0;
        fansCount = 0;
        allPostLikedCount = 0;
        isFollowed = false;
    }

    public void saveOrUpdate() {

        // check exsit items count
        List<TGUserModel> allTestData = LitePal.where("serviceId = ?", String.valueOf(getServiceId())).find(TGUserModel.class);
        // Every row with this serviceId is updated, duplicates included; the log only flags them.
        if (allTestData.size() > 0) {

            if(allTestData.size() > 1) {
                Log.d(TAG, "saveOrUpdate: user count is over 1.!");
            }

            // user is exsit,to update data; updateAll skips 0 and null unless they are set to default
            if (coinCount == 0) {
                // Marking these four fields lets a 0 or null here overwrite the stored value, e.g.
                // clearing a saved phone. Other null fields, such as username or sex, keep their
                // stored values.
                setToDefault("coinCount");
            }
            if (email == null) {
                setToDefault("email");
            }
            if (phone == null) {
                setToDefault("phone");
            }
            if (headUrl == null) {
                setToDefault("headUrl");
            }
            updateAll("serviceId = ?", String.valueOf(getServiceId()));
        } else {
            // not stored yet, create it
            save();
        }
    }


    public void toDelete() {

        TGResource headBgResourceTemp;
        TGUserExtModel userExtTemp;

        // The getters query the database when the field is null, so a linked record that was never
        // loaded into memory is still found and deleted before the user row.
        headBgResourceTemp = this.getHeadBgResource();
        if (headBgResourceTemp != null) {
            headBgResourceTemp.delete();
        }

        userExtTemp = this.getUserExt();
        if (userExtTemp != null) {
            userExtTemp.delete();
        }

        delete();
    }
}
