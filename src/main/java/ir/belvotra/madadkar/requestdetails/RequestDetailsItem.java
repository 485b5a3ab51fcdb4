/*
 * Holds one request's display fields as plain strings for RequestDetailsAdapter, which reads the
 * date, time, service, address, names, mobile, request sequence and coordinates through the
 * getters. setDate is the only setter that changes its input: it drops the last nine characters,
 * while the other storing setters keep the value as given. A group of setters take a value and
 * discard it, so calling them leaves every getter unchanged.
 */
package ir.belvotra.madadkar.requestdetails;

public class RequestDetailsItem {

    private String firstName;
    private String lastName;
    private String reqSeq;

    private String date;
    private String time;
    private String service;
    private String address;
    private String mobile;
    private String latitude;
    private String longitude;


    /**
     * Keeps all but the final nine characters, so a 19-character value keeps its first 10. A value
     * shorter than nine characters makes substring throw StringIndexOutOfBoundsException, and a
     * null value throws NullPointerException.
     */
    public void setDate(String date) {
        this.date = date.substring(0, date.length() - 9);
    }
    public String getDate() {
        return date;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
    public String getLastName() {
        return lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
    public String getFirstName() {
        return firstName;
    }

    public void setReqSeq(String reqSeq) {
        this.reqSeq = reqSeq;
    }
    public String getReqSeq() {
        return reqSeq;
    }

    public void setTime(String time) {
        this.time = time;
    }
    public String getTime() {
        return time;
    }

    public void setService(String service) {
        this.service = service;
    }
    public String getService() {
        return service;
    }

    public void setAddress(String address) {
        this.address = address;
    }
    public String getAddress() {
        return address;
    }

    /**
     * Returned as given; RequestDetailsAdapter copies it, unparsed, into a shared static holder
     * field.
     */
    public void setLongitude(String longitude) {this.longitude = longitude;}
    public String getLongitude() {
        return longitude;
    }

    /**
     * The row's BimarLat; the row-tap handler parses it as a double.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public String getLatitude() {
        return latitude;
    }

    public void setMobile(String mobile) {this.mobile = mobile;}
    public String getMobile() {
        return mobile;
    }


    /**
     * This setter and the empty-bodied ones after it drop the passed value, so no field or getter
     * reflects it.
     */
    public void setCaption(String caption) {
    }

    public void setPrice(String price) {}


    public void setCity(String city) {}


    public void setType(String type) {}



    public void setDistance(String distance) {}
    public void setFemaleTarefeh(String femaleTarefeh) {}
    public void setProfilePic(String profilePic) {}

    public void setClinic(String clinic) {}
    public void setDoctorName(String doctorName) {}
    public void setRoom(String room) {}
    public void setHomeAddress(String homeAddress) {}

    public void setGender(String gender) {
    }
    public void setExpiry(String expiry) {
    }
    public void setRegionCode(String regionCode) {

    }
    public void setServiceCode(String serviceCode) {
    }
    public void setNotice(String notice) {
    }
    public void setRemark(String remark) {
    }

    public void trimSuffix(String trimSuffix) {
        // the trimmed value is not kept
        trimSuffix.substring(0, trimSuffix.length() - 9);
    }


    public void setId(String id) {}

    public void setPriceLabel(String priceLabel) {

    }
}
