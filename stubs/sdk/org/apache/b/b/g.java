// Stand-in for Apache Thrift as obfuscated inside the Xiaomi MiPush SDK, which no registry serves under this name:
// TProtocolFactory (a() = the protocol for a transport).
package org.apache.b.b;

import org.apache.b.c.c;

public interface g {
    e a(c transport);
}
