/*
 * Holds one request row as plain strings for RequestListAdapter, which reads the names, date,
 * time, service name and code, address, payment status, amount, home address and phone, mobile,
 * reference code and coordinates. setDate is the only setter that alters its input, cutting off
 * the last nine characters; the other field setters store the value as given. Several setters near
 * the end have empty bodies and keep nothing.
 */
package ir.belvotra.madadkar.requestlist;

public class RequestListItem {


    private String firstName;
    private String lastName;
    private String byFemale;
    private String byPack;
    private String date;
    private String khedmatName ;
    private String address ;
    private String referenceCode;
    private String saatReq;
    /**
     * The list adapter compares this with "1", "2" and "3" to choose what the address and price
     * views show. Any other value shows only the address.
     */
    private String khedmatType;
    /**
     * Read by the list adapter only for codes 1 and 2, where "0" gives the credit label and
     * anything else gives the cash label.
     */
    private String paymentStatus;
    private String packTarefeh;
    /**
     * Kept as text and shown unparsed, followed by the currency label.
     */
    private String amount;

    private String latitude;
    private String longitude;
    private String mobile;
    private String homeAddress;
    private String homeTel;

    private String status;
    private String taxiTarefeh;
    private String khedmatTarefeh;
    private String requestId;


    /**
     * Drops the final nine characters, so a 19-character value becomes its first 10. Fewer than
     * nine characters throws StringIndexOutOfBoundsException, and null throws
     * NullPointerException.
     */
    public void setDate(String date) {
        this.date = date.substring(0, date.length() - 9);
    }
    public String getDate() {
        return date;
    }

    public String getLastName() {
        return lastName;
    }
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
    public String getFirstName() {
        return firstName;
    }

    public void setByFemale(String byFemale) {
        this.byFemale = byFemale;
    }
    public String getByFemale() {
        return byFemale;
    }

    public String getByPack() {
        return byPack;
    }
    public void setByPack(String byPack) {
        this.byPack = byPack;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
    public String getRequestId() {
        return requestId;
    }

    public String getPackTarefeh() {
        return packTarefeh;
    }

    public void setPackTarefeh(String packTarefeh) {
        this.packTarefeh = packTarefeh;
    }
    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }
    public String getHomeAddress() {
        return homeAddress;
    }


    /**
     * The list adapter shows this under a home-phone label for khedmatType code 3. An empty string
     * leaves it out.
     */
    public void setHomeTel(String homeTel) {this.homeTel = homeTel;}
    public String getHomeTel() {
        return homeTel;
    }

    /**
     * Shown as the row's service title; it is separate from khedmatType, which decides the layout.
     */
    public String getKhedmatName() {
        return khedmatName;
    }
    public void setKhedmatName(String khedmatName) {
        this.khedmatName = khedmatName;
    }


    public void setKhedmatTarefeh(String khedmatTarefeh) {
        this.khedmatTarefeh = khedmatTarefeh;
    }
    public String getKhedmatTarefeh() {
        return khedmatTarefeh;
    }

    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }

    public void setTaxiTarefeh(String taxiTarefeh) {this.taxiTarefeh = taxiTarefeh;}
    public String getTaxiTarefeh() {
        return taxiTarefeh;
    }

    public String getLatitude() {
        return latitude;
    }
    /**
     * Stored unparsed; the list adapter copies it into that row holder's latitude field.
     */
    public void setLatitude(String latitude) {this.latitude = latitude;}

    public String getLongitude() {
        return longitude;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getKhedmatType() {
        return khedmatType;
    }
    public void setKhedmatType(String khedmatType) {this.khedmatType = khedmatType;}

    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getReferenceCode() {
        return referenceCode;
    }
    /**
     * Copied into the holder's referenceCode for the row and not shown on screen.
     */
    public void setReferenceCode(String referenceCode) {this.referenceCode = referenceCode;}

    public void setStatus(String status) {
        this.status = status;
    }
    public String getStatus() {
        return status;
    }

    public String getSaatReq() {
        return saatReq;
    }
    public void setSaatReq(String saatReq) {this.saatReq = saatReq;}

    public String getAmount() {
        return amount;
    }
    public void setAmount(String amount) {this.amount = amount;}

    public String getPaymentStatus() {
        return paymentStatus;
    }
    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    /**
     * This setter and the remaining empty-bodied ones discard their values, so no getter returns
     * them.
     */
    public void setTitle(String title) {

    }

    public void setCaption(String content) {

    }

    public void setLocation(String bed) {

    }

    public void setMemo(String memo) {

    }

    public void setSeparator(String date) {

    }

    public void trimSuffix(String birthday) {
        // the trimmed value is not kept
        birthday.substring(0, birthday.length() - 9);
    }

    public void setExtraText(String extra) {

    }

    public void setRemark(String note) {

    }

    public void setPriceLabel(String note) {

    }

}
