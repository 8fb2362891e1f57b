/*
 * Keeps the banner text and the release identity as constants: the version and build date as
 * strings, and each version part as an int.
 */
package com.tibco.tibjms;

class tibjms_id {

    static final String	banner =
"\nTIBCO Enterprise Message Service\n" +
"Copyright 2003-2007 by TIBCO Software Inc.\n" +
"All rights reserved.\n\n" +
"Version 4.4.2 V3 12/20/2007\n";

    static final String	version      = "4.4.2";
    static final String build_date   = "12/20/2007";
    static final int    version_major = 4;
    static final int    version_minor = 4;
    static final int    version_update= 2;
    static final int    build         = 3;

}
