/*
 * ActiveAndroid table holding a stored user's profile, project and building fields as columns.
 * UserResult reads a reply's "result" array into users. Static helpers read and clear the table,
 * and PreferenceManager relies on the first row's xmid. Columns are strings except STATE, which is
 * an int.
 */
package com.android.tlkj.wuyou.data.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Table(name = "User")
public class User extends Model {

    public class UserResult extends BaseModel {
        @SerializedName("result")
        public List<User> list;
    }

    @Column(name = "uid")
    public String uid;
    @Column(name = "unitid")
    public String unitid;
    @Column(name = "roomid")
    public String roomid;
    @Column(name = "ldbh")
    public String ldbh;
    @Column(name = "localPwd")
    public String localPwd;
    @Column(name = "name")
    public String name;
    @Column(name = "sex")
    public String sex;
    @Column(name = "photo")
    public String photo;
    @Column(name = "note")
    public String note;
    @Column(name = "city")
    public String city;
    @Column(name = "STATE")
    public int STATE;
    @Column(name = "tel")
    public String tel;
    @Column(name = "email")
    public String email;
    @Column(name = "province")
    public String province;
    @Column(name = "signed")
    public String signed;
    @Column(name = "Score")
    public String Score;
    @Column(name = "lastLogInTime")
    public String lastLogInTime;
    @Column(name = "xmid")
    public String xmid;
    @Column(name = "xmmc")
    public String xmmc;
    @Column(name = "LXDH")
    public String LXDH;
    @Column(name = "xmadd")
    public String xmadd;
    @Column(name = "ldmc")
    public String ldmc;
    @Column(name = "Org_ID")
    public String Org_ID;

    /**
     * Returns the first row found, or null when the table is empty; each call runs a new query.
     */
    public static User getUserFromDb() {
        return new Select().from(User.class).executeSingle();
    }

    /**
     * Deletes every row, since no condition is given.
     */
    public static void deleteUser() {
        new Delete().from(User.class).execute();
    }
}
