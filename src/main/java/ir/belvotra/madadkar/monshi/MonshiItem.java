package ir.belvotra.madadkar.monshi;

public class MonshiItem {
    private String name;
    private String mobile;
    private String status="";

    public String getStatus() {
        return status;
    }

    /**
     * A null argument throws NullPointerException. status starts as "" and never becomes null,
     * which the adapter reads as "not joined".
     */
    public void setStatus(String status) {
        // the literal text "null" keeps the current status
        if(status.equals("null"));
        else this.status = status;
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
