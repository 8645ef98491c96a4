// Stand-in for Apache Thrift as obfuscated inside the Xiaomi MiPush SDK, which no registry serves under this name:
// TProtocol, a wire format over a transport (x() = reset).
package org.apache.b.b;

import org.apache.b.c.c;

public abstract class e {
    protected final c transport;

    protected e(c transport) {
        this.transport = transport;
    }

    /** Forgets any state kept between reads; the base protocol keeps none. */
    public void x() {
    }
}
