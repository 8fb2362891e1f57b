package com.tibco.tibjms;

public class version {
    /**
     * Private constructor, so this class is only run through main and never instantiated.
     */
    private version() {
    }

    /**
    * Print the TIBCO Enterprise Message Service version banner.
    */
    public static void main (String[] args) {
        // The banner already starts and ends with a newline, and println adds one more.
        System.out.println(com.tibco.tibjms.tibjms_id.banner);
    }
}
