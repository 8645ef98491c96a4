// Stand-in for Apache Thrift as obfuscated inside the Xiaomi MiPush SDK (org.apache.thrift -> org.apache.b), which
// no registry serves under this name: TException, the failure of a (de)serialisation.
package org.apache.b;

public class f extends Exception {
    public f(String message) {
        super(message);
    }
}
