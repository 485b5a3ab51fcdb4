/*
 * Holds six strings for one clinic row. ClinicAdapter reads them to label its buttons, pick the
 * icon drawable and fill intent extras.
 */
package ir.belvotra.madadkar.clinic;

/**
 * One clinic row, passed to the next screens as string extras. setCitySeq and setDrPostfix store
 * nothing.
 */
public class ClinicItem {
    /**
     * Passed on unchanged as the drId extra.
     */
    private String drId;
    private String drPrefix;
    private String family;
    private String name;
    /**
     * Used both in the button labels and as the ClinicName extra.
     */
    private String clinicName;

    /**
     * Forms part of a drawable name in ClinicAdapter (a seq of "2" gives clinic2model) and is sent
     * as the ClinicSeq extra. Nothing here checks its format.
     */
    private String clinicSeq;

    public String getClinicName() {
        return clinicName;
    }
    public void setCitySeq(String citySeq) {
        // ignores its argument
    }


    public String getClinicSeq() {
        return clinicSeq;
    }


    public void setClinicName(String clinicName) {
        this.clinicName=clinicName;
    }
    public void setDrId(String drId) {
        this.drId=drId;
    }
    public void setClinicSeq(String clinicSeq) {
        this.clinicSeq=clinicSeq;
    }

    public String getName() {
        return name;
    }
    public void setFamily(String family) {
        this.family=family;
    }

    public String getFamily() {
        return family;
    }
    public String getDrId() {
        return drId;
    }
    public void setName(String name) {
        this.name=name;
    }

    public String getDrPrefix() {
        return drPrefix;
    }
    public void setDrPostfix(String drPostfix) {
        // ignores its argument
    }
    public void setDrPrefix(String drPrefix) {
        this.drPrefix=drPrefix;
    }

}
