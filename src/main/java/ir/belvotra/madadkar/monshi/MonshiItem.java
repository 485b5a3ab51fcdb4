package ir.belvotra.madadkar.monshi;

public class MonshiItem {
    private String name;
    private String mobile;
    private String monshiId="";

    public String getMonshiId() {
        return monshiId;
    }

    /**
     * A null argument throws NullPointerException. monshiId starts as "" and never becomes null,
     * which the adapter reads as "not joined".
     */
    public void setMonshiId(String monshiId) {
        // the literal text "null" keeps the current id
        if(monshiId.equals("null"));
        else this.monshiId = monshiId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
