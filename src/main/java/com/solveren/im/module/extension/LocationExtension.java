/*
 * Smack packet extension for a location element with city, district, street and building strings
 * plus longitude and latitude doubles; the parser fills it through the setters, and toXML writes
 * back the parts that are set.
 */
package com.solveren.im.module.extension;

import org.jivesoftware.smack.util.StringUtils;

public class LocationExtension implements org.jivesoftware.smack.packet.PacketExtension {

    private String city;
    private String district;
    private String street;
    private String building;
    /**
     * Coordinates are primitive doubles that default to 0.0, so an extension with no coordinates
     * set and one at exactly 0 hold the same value.
     */
    private double longitude;
    private double latitude;

    // Smack's introspection parser sets each child element through these setters.
    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getBuilding() {
        return building;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public CharSequence toXML() {
        // String parts are skipped when null or empty and are XML-escaped otherwise; the
        // coordinates that follow use a separate rule.
        StringBuffer buf = new StringBuffer();
        buf.append("<").append("location")
                .append(" xmlns='").append("http://www.solveren.com/message-extension-location").append("'>");

        /** city */
        if (city != null && city.length() > 0){
            buf.append("<city>").append(StringUtils.escapeForXML(city)).append("</city>");
        }

        /** district */
        if (district != null && district.length() > 0){
            buf.append("<district>").append(StringUtils.escapeForXML(district)).append("</district>");
        }

        /** street */
        if (street != null && street.length() > 0){
            buf.append("<street>").append(StringUtils.escapeForXML(street)).append("</street>");
        }

        /** building */
        if (building != null && building.length() > 0){
            buf.append("<building>").append(StringUtils.escapeForXML(building)).append("</building>");
        }

		/** longitude */
        if (longitude != 0){
            buf.append("<longitude>").append(longitude).append("</longitude>");
        }

		/** latitude */
        if (latitude != 0){
            buf.append("<latitude>").append(latitude).append("</latitude>");
        }


        buf.append("</").append("location").append(">");

        return buf;
    }

    @Override
    public String getElementName() {
        return "location";
    }

    @Override
    public String getNamespace() {
        return "http://www.solveren.com/message-extension-location";
    }
}
