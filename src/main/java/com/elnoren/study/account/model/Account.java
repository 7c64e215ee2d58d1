/*
 * Holds the user's account as Gson maps it from the server's JSON, with nested unit settings,
 * outside-account info and control settings. It is parcelled by writing itself as one JSON string
 * and read back through Gson. That keeps the parcel form the same as the form AccountStorage
 * keeps, and a field added here is carried without any change to the parcel code.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/** The signed-in user as the server sends it; a uid and puid are what tell it from the guest. */
public class Account implements Parcelable {
    /**
     * Gson matches JSON keys to field names, so renaming a field drops its value on every parse
     * and in every parcel.
     */
    private String uid;
    private String puid;
    private String fid;
    private String name;
    private String uname;
    private String email;
    private String phone;
    private String pic;
    private String url;
    /**
     * An int the JSON leaves out stays 0, so 0 in boundaccount or loginId means no bit is set.
     */
    private int maintype;
    private int sex;
    private int boundaccount;
    private int loginId;
    private String invitecode;
    private String dxfid;
    private String schoolname;
    private UnitConfigInfo unitConfigInfo;
    private AccountInfo accountInfo;
    private Controlinfo controlinfo;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUname() {
        return uname;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }

    /** 1 = signed up by email, 2 = by phone. */
    public int getMaintype() {
        return maintype;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /** Bit mask of the bound outside accounts: 1 = OPAC, 2 = Fanya. */
    public int getBoundaccount() {
        // Example: 3 is 1 | 2, so both OPAC and Fanya are bound; (getBoundaccount() & 2) != 0
        // tests Fanya alone.
        return boundaccount;
    }

    /** Bit mask of the outside accounts logged in, as in getBoundaccount(). */
    public int getLoginId() {
        return loginId;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public void setDxfid(String dxfid) {
        this.dxfid = dxfid;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public UnitConfigInfo getUnitConfigInfo() {
        return unitConfigInfo;
    }

    public void setUnitConfigInfo(UnitConfigInfo unitConfigInfo) {
        this.unitConfigInfo = unitConfigInfo;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public Controlinfo getControlinfo() {
        return controlinfo;
    }

    public void setControlinfo(Controlinfo controlinfo) {
        this.controlinfo = controlinfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Parcelled as its JSON, the form it is stored in. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson writes every non-transient field, nested objects included, into this one string.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel source) {
            // The whole object is rebuilt from the one string, not field by field, so there is no
            // read order to keep in step with writeToParcel.
            return new Gson().fromJson(source.readString(), Account.class);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
