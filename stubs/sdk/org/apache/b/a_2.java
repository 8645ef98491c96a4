// Stand-in for Apache Thrift as obfuscated inside the Xiaomi MiPush SDK, which no registry serves under this name:
// TBase, a Thrift struct that reads itself from a protocol (a()).
package org.apache.b;

public interface a_2 {
    void a(org.apache.b.b.e protocol) throws f;
}
