// Stand-in for the ksoap2 library: a SOAP Fault returned by the server, thrown by getResponse.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
