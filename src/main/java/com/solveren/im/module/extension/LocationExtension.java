package com.solveren.im.module.extension;

public class LocationExtension implements org.jivesoftware.smack.packet.e {

    private String city;
    private String district;
    private String street;
    private String building;
    private double longitude;
    private double latitude;

    @Override
    public CharSequence a() {
        StringBuffer buf = new StringBuffer();
        buf.append("<").append("location")
                .append(" xmlns='").append("http://www.solveren.com/message-extension-location").append("'>");

        /** city */
        if (city != null && city.length() > 0){
            buf.append("<city>").append(city).append("</city>");
        }

        /** district */
        if (district != null && district.length() > 0){
            buf.append("<district>").append(district).append("</district>");
        }

        /** street */
        if (street != null && street.length() > 0){
            buf.append("<street>").append(street).append("</street>");
        }

        /** building */
        if (building != null && building.length() > 0){
            buf.append("<building>").append(building).append("</building>");
        }

		/** longitude */
        if (longitude > 0){
            buf.append("<longitude>").append(longitude).append("</longitude>");
        }

		/** latitude */
        if (latitude > 0){
            buf.append("<latitude>").append(latitude).append("</latitude>");
        }


        buf.append("</").append("location").append(">");

        return buf;
    }

    @Override
    public String b() {
        return "location";
    }

    @Override
    public String getNamespace() {
        return "http://www.solveren.com/message-extension-location";
    }
}
