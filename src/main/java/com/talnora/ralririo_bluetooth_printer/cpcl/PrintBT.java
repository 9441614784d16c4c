/*
 * Holds two strings, BTname and BTmac, each with a plain getter and setter and no checks.
 */
package com.talnora.ralririo_bluetooth_printer.cpcl;

public class PrintBT {

    String BTname,BTmac;

    public String getBTname() {
        return BTname;
    }

    public void setBTname(String BTname) {
        this.BTname = BTname;
    }

    public String getBTmac() {
        return BTmac;
    }

    public void setBTmac(String BTmac) {
        this.BTmac = BTmac;
    }
}
