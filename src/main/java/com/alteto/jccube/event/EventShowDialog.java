/*
 * Holds six values fixed by the constructor and read back through getters, plus what, the one
 * field a setter can change afterwards.
 */
package com.alteto.jccube.event;

public class EventShowDialog {

    private int vcode;

    private int myCode;

    private String vname;

    private String desc;

    private boolean force;

    private String apkUrl;

    /**
     * Left at 0 by the constructor; only setWhat changes it.
     */
    private int what;

    /**
     * Takes myCode before vcode, unlike the field order, so callers must pass the two ints in this
     * order.
     */
    public EventShowDialog(int myCode, int vcode, String vname, String desc, boolean force, String apkUrl) {
        this.myCode = myCode;
        this.vcode = vcode;
        this.vname = vname;
        this.desc = desc;
        this.force = force;
        this.apkUrl = apkUrl;
    }

    public int getVcode() {
        return vcode;
    }

    public String getVname() {
        return vname;
    }

    public String getDesc() {
        return desc;
    }

    public boolean isForce() {
        return force;
    }

    public int getMyCode() {
        return myCode;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }
}
