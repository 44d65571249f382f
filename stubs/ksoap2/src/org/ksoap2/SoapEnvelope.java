// Stand-in for the ksoap2 library, which no registry here serves: only the members WebService
// calls. A SOAP 1.1 envelope holding the request object and, after a call, the parsed reply.
package org.ksoap2;

import org.w3c.dom.Element;

public class SoapEnvelope {

    public static final int VER11 = 110;

    /** The operation element of the reply body: the response, or a soap Fault. */
    protected Element bodyIn;
}
