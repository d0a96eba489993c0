package bean;

/**
 * The signed-in resident as the main app hands it to the mall (Gson JSON in the "user" preference):
 * name, project address and name, building, unit, room and the two phone numbers.
 */
public class UserBean {
    private String name;
    private String xmadd;
    private String xmmc;
    private String ldmc;
    private String unitid;
    private String roomid;
    private String LXDH;
    private String tel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getXmadd() {
        return xmadd;
    }

    public void setXmadd(String xmadd) {
        this.xmadd = xmadd;
    }

    public String getXmmc() {
        return xmmc;
    }

    public void setXmmc(String xmmc) {
        this.xmmc = xmmc;
    }

    public String getLdmc() {
        return ldmc;
    }

    public void setLdmc(String ldmc) {
        this.ldmc = ldmc;
    }

    public String getUnitid() {
        return unitid;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getLXDH() {
        return LXDH;
    }

    public void setLXDH(String LXDH) {
        this.LXDH = LXDH;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
