/*
 * Holds one report row as plain strings for ReportAdapter. The type picks the layout, while the
 * header and items stay raw JSON text that is parsed only at bind time.
 */
package ir.belvotra.madadkar.reportmali;

/**
 * Filled through setters. Only date, type, headerJson and itemsJson are kept.
 */
public class ReportItem {

    private String date;
    private String type;
    private String headerJson;
    private String itemsJson;

    public String getItemsJson() {
        return itemsJson;
    }

    public void setItemsJson(String itemsJson) {
        this.itemsJson = itemsJson;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getHeaderJson() {
        return headerJson;
    }

    public void setHeaderJson(String headerJson) {
        this.headerJson = headerJson;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Accepts the value and stores nothing; setServerId below works the same way.
     */
    public void setClientId(String clientId) {
    }

    public void setServerId(String serverId) {
    }

    /**
     * Keeps all but the last 9 characters, the length of a trailing " HH:mm:ss". The value must be
     * non-null and at least 9 characters long.
     */
    public void setDate(String date) {
        this.date = date.substring(0, date.length() - 9);
    }
}
