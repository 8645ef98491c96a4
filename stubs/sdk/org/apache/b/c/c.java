// Stand-in for Apache Thrift as obfuscated inside the Xiaomi MiPush SDK, which no registry serves under this name:
// TMemoryInputTransport, reading from a byte array (a() = start over on new bytes).
package org.apache.b.c;

public class c {
    private byte[] buffer;
    private int position;

    public void a(byte[] bytes) {
        buffer = bytes;
        position = 0;
    }
}
