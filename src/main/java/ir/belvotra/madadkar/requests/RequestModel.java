/*
 * Holds one request row as plain strings for the request list, filled through setters and read by
 * RequestsAdapter both to render a row and to pass extras to the status screen. Codes such as
 * khedmatType, priceType and status stay unparsed, and the adapter compares them as strings.
 */
package ir.belvotra.madadkar.requests;

public class RequestModel {

    /**
     * Passed by the adapter as the ReqSeq extra and copied into RequestViewHolder's static fields
     * on bind.
     */
    private String reqSeq;
    private String reqDetailSeq;
    /**
     * Kept with its last nine characters removed by setDate.
     */
    private String date;
    private String time;
    private String firstName;
    private String lastName;
    private String mobile;
    private String latitude;
    private String longitude;
    private String address;
    private String serviceName;
    private String khedmatTarefeh;
    private String packTarefeh;
    private String taxiTarefeh;
    private String byFemale;
    private String byPack;
    /**
     * The adapter branches on "1", "2" and "3", and any other value gets the plain address layout;
     * it must be non-null, since the adapter calls equals on it.
     */
    private String khedmatType;
    /**
     * Read by the adapter's string switch for khedmatType "3" rows, where a null value would throw
     * NullPointerException.
     */
    private String status;
    /**
     * The adapter shows one payment label for "0" and the other for any other value; a null value
     * throws there.
     */
    private String priceType;
    /**
     * Shown by the adapter as is, followed by the currency label, for khedmatType 1 and 2.
     */
    private String price;

    public void setTime(String time) {
        this.time = time;
    }

    public void setStatus(String status){
        this.status = status;
    }

    public void trimSuffix(String FullDate){
        String hourTrim="";
        hourTrim = FullDate.substring(0,FullDate.length()-9);

    }
    /**
     * Drops the last nine characters, so a 19-character value keeps its first 10. A value shorter
     * than nine characters throws StringIndexOutOfBoundsException and null throws
     * NullPointerException, and in both cases date keeps its previous value.
     */
    public void setDate(String date){
        String Trim="";

        Trim = date.substring(0, date.length()-9);
        this.date = Trim;

    }



    public void setTaxiTarefeh(String taxiTarefeh) {
        this.taxiTarefeh = taxiTarefeh;
    }

    public void ignoreDistance(String distance){


    }

    public String getAddress(){
        return address;
    }

    public void ignoreAboutBimar(String aboutBimar){

    }
    public String getLatitude(){

        return latitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }
    public String getLongitude(){

        return longitude;
    }
    public void setLatitude(String lat) {
        this.latitude = lat;
    }
    public String getByFemale(){

        return byFemale;
    }
    public void setLongitude(String lon){
        this.longitude = lon;
    }
    public String getByPack(){

        return byPack;
    }

    public void setByFemale(String byFemale){
        this.byFemale = byFemale;
    }

    public String getLastName(){
        return lastName;
    }

    public void setByPack(String byPack){
        this.byPack = byPack;
    }
    public String getServiceName(){

        return serviceName;
    }
    public void setLastName(String lastName){
        this.lastName = lastName;
    }

    public String getKhedmatTarefeh(){


        return khedmatTarefeh;
    }

    public void ignoreFemaleTarefeh(String femaleTarefeh){

    }
    public String getKhedmatType(){

        return khedmatType;
    }

    public void ignoreGender(String gender){
    }
    public String getMobile(){
        return mobile;
    }

    public void ignoreGoroohKhoon(String goroohKhoon){

    }

    public String getFirstName(){
        return firstName;
    }

    public void verifyNotNullHomeAddress(String homeAddress) {
        homeAddress.equals("null");
    }

    public String getPackTarefeh(){

        return this.packTarefeh;
    }


    public void verifyNotNullHomeTel(String homeTel) {
        homeTel.equals("null");
    }

    public String getPrice(){

        return price;
    }
    public void ignoreKhedmatDuration(String khedmatDuration){

    }

    public String getPriceType(){
        return priceType;
    }

    public void setServiceName(String serviceName){
        this.serviceName = serviceName;
    }
    public String getReqDetailSeq(){

        return reqDetailSeq;
    }

    public void setKhedmatTarefeh(String khedmatTarefeh){
        this.khedmatTarefeh = khedmatTarefeh;
    }
    public String getReqSeq(){

        return reqSeq;
    }
    public void setKhedmatType(String khedmatType){
        this.khedmatType = khedmatType;
    }
    public String getTime(){
        return time;
    }
    public void setMobile(String mobile){
        this.mobile = mobile;
    }
    public String getStatus(){

        return status;
    }
    public void setFirstName(String firstName){
        this.firstName = firstName;
    }
    public String getDate(){

        return date;
    }

    public void ignorePackLavazem(String packLavazem) {
    }
    public String getTaxiTarefeh(){

        return taxiTarefeh;
    }

    public void ignorePackName(String packName) {
    }

    public void setPackTarefeh(String packTarefeh){
        this.packTarefeh = packTarefeh;
    }
    public void setPrice(String price){
        this.price = price;
    }
    public void setPriceType(String priceType){
        this.priceType = priceType;
    }

    public void ignoreProfilePic(String profilePic){

    }

    public void setReqDetailSeq(String reqDetailSeq){

        this.reqDetailSeq = reqDetailSeq;
    }
    public void setReqSeq(String reqSeq){

        this.reqSeq = reqSeq;
    }

}
