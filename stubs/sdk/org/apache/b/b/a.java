// Stand-in for Apache Thrift as obfuscated inside the Xiaomi MiPush SDK, which no registry serves under this name:
// TBinaryProtocol and its factory (a_2).
package org.apache.b.b;

import org.apache.b.c.c;

public class a extends e {

    public a(c transport) {
        super(transport);
    }

    public static class a_2 implements g {
        @Override
        public e a(c transport) {
            return new a(transport);
        }
    }
}
