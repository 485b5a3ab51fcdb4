package ir.belvotra.madadkar.samand;

/**
 * Data for one row. ignoreTaxiLat and ignoreTaxiLon store nothing, so getMobile and getTaxiSeq return only what
 * setMobile and setTaxiSeq stored.
 */
public class SamandItem {
    private String address;
    private String mobile;
    private String name;
    private String taxiSeq;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }
    public void ignoreTaxiLat(String taxiLat) {
        // ignores its argument
    }


    public String getTaxiSeq() {
        return taxiSeq;
    }
    public void ignoreTaxiLon(String taxiLon) {
        // ignores its argument
    }

    public void setAddress(String address) {
        this.address=address;
    }
    public void setTaxiSeq(String taxiSeq) {
        this.taxiSeq=taxiSeq;
    }
    public void setMobile(String mobile) {
        this.mobile=mobile;
    }

    public String getAddress() {
        return address;
    }

}
