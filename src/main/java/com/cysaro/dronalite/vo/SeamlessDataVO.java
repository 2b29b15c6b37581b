/*
 * Holds four network settings as strings: an IP address, an SSID, a port number and a proxy
 * address. Each one is read and replaced through a plain getter and setter.
 */
package com.cysaro.dronalite.vo;

public class SeamlessDataVO {

    /**
     * Each field starts as an empty string, so its getter returns "" rather than null until a
     * setter stores something else.
     */
    private String ipAddress="";

    private String SSID="";

    private String portNO="";
    private String proxyAddress="";


    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getProxyAddress() {
        return proxyAddress;
    }

    public void setProxyAddress(String proxyAddress) {
        this.proxyAddress = proxyAddress;
    }



    public String getPortNO() {
        return portNO;
    }

    public void setPortNO(String portNO) {
        this.portNO = portNO;
    }



    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }



}
