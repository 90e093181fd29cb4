// Stand-in for the host platform's app info: one row of bos_devportal_bizapp.
package kd.bos.entity;

public class AppInfo {

    private final String id;
    private final String number;
    private final String cloudNum;

    public AppInfo(String id, String number, String cloudNum) {
        this.id = id;
        this.number = number;
        this.cloudNum = cloudNum;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getCloudNum() {
        return cloudNum;
    }
}
