/*
 * Holds one c and an org.apache.b.b.e built from it by the given g, or by a.a_2 when none is
 * given.
 */
package org.apache.b;

import org.apache.b.b.a;
import org.apache.b.c.c;

public class e
{
    private final c b = new c();
    private final org.apache.b.b.e a;

    public e()
    {
        this(new a.a_2());
    }

    public e(org.apache.b.b.g encoder)
    {
        a = encoder.a(b);
    }

    public void a(a_2 tag, byte[] value) throws f
    {
        try
        {
            b.a(value);
            tag.a(a);
        }
        finally
        {
            // Runs even when b.a or tag.a throws.
            a.x();
        }
    }
}
