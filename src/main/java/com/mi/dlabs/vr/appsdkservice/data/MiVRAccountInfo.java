/*
 * Holds a signed-in user's open id, session id, nickname, avatar and gender as a Parcelable, so it
 * can be built in one process and rebuilt in another through CREATOR.
 */
package com.mi.dlabs.vr.appsdkservice.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MiVRAccountInfo implements Parcelable {

    public static final Parcelable.Creator<MiVRAccountInfo> CREATOR = new Creator<MiVRAccountInfo>() {

        @Override
        public MiVRAccountInfo createFromParcel(Parcel source) {
            return new MiVRAccountInfo(source);
        }

        @Override
        public MiVRAccountInfo[] newArray(int size) {
            return new MiVRAccountInfo[size];
        }

    };

    private String mOpenId;

    private String mSessionId;

    private String mNickName;

    private String mAvatar;

    private String mGender;

    /**
     * Private, so outside code gets parcel-built instances only through CREATOR.
     */
    private MiVRAccountInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Leaves every field null; there are no setters, so only readFromParcel can fill it later.
     */
    public MiVRAccountInfo() {

    }

    public MiVRAccountInfo(String openId, String sessionId, String nickName, String avatar, String gender) {
        super();
        this.mOpenId = openId;
        this.mSessionId = sessionId;
        this.mNickName = nickName;
        this.mAvatar = avatar;
        this.mGender = gender;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 获取用户头像链接地址
     */
    public String getAvatar() {
        return mAvatar;
    }

    /**
     * 获取用户性别
     */
    public String getGender() {
        return mGender;
    }

    /**
     * 获取用户昵称.
     * 
     * @return 用户昵称
     */
    public String getNickName() {
        return mNickName;
    }

    /**
     * 获取用户id
     * 
     * @return 用户id
     */
    public String getOpenId() {
        return mOpenId;
    }

    /**
     * 获取用户登录票据
     * 
     * @return 用户登录票据
     */
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * Public, so it can also refill an existing object. The read order (open id, session id,
     * nickname, avatar, gender) must match writeToParcel field by field.
     */
    public void readFromParcel(Parcel src) {
        this.mOpenId = src.readString();
        this.mSessionId = src.readString();
        this.mNickName = src.readString();
        this.mAvatar = src.readString();
        this.mGender = src.readString();
    }

    /**
     * Fields may be null; writeString records a null, so the reader gets null back.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mOpenId);
        dest.writeString(this.mSessionId);
        dest.writeString(this.mNickName);
        dest.writeString(this.mAvatar);
        dest.writeString(this.mGender);
    }

}
