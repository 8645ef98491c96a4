/*
 * Static comparison and byte-buffer helpers. Collections are ordered first by size and then
 * element by element through the shared comparator a. That comparator puts nulls first and
 * recurses into nested lists, sets, maps and byte arrays, so nested structures all compare in one
 * order. The ByteBuffer helpers copy, print in hex or unwrap the bytes of an array-backed buffer.
 */
package org.apache.b;

import java.nio.ByteBuffer;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public final class b_2
{

    /**
     * Stateless comparator shared by every collection comparison; it also orders the TreeMap and
     * TreeSet copies.
     */
    private static final Comparator a = new a();

    public static int a(byte a, byte b)
    {
        // Returns exactly -1, 0 or 1 rather than a difference, so subtraction overflow cannot
        // occur.
        return a < b ? -1 : b < a ? 1 : 0;
    }

    public static int a(int a, int b)
    {
        return a < b ? -1 : b < a ? 1 : 0;
    }

    public static int a(long a, long b)
    {
        return a < b ? -1 : b < a ? 1 : 0;
    }

    public static int a(Comparable a, Comparable b)
    {
        return a.compareTo(b);
    }

    public static int a(String a, String b)
    {
        return a.compareTo(b);
    }

    /**
     * The shorter list sorts first. For equal sizes the first unequal pair decides, so [1,5] sorts
     * before [1,7].
     */
    public static int a(List l1, List l2)
    {
        int z = a(l1.size(), l2.size());
        if (z != 0)
            return z;
        for (int i = 0; i < l1.size(); i++) {
            z = a.compare(l1.get(i), l2.get(i));
            if (z != 0)
                return z;
        }
        return 0;
    }

    public static int a(Map m1, Map m2)
    {
        int z = a(m1.size(), m2.size());
        if (z != 0)
            return z;
        // Both maps are copied into trees sorted by key, so entries pair up in key order whatever
        // the maps' own iteration order.
        SortedMap sorted1 = new TreeMap(a);
        sorted1.putAll(m1);
        Iterator i = sorted1.entrySet().iterator();
        SortedMap sorted2 = new TreeMap(a);
        sorted2.putAll(m2);
        Iterator j = sorted2.entrySet().iterator();
        // The sizes are equal here, so both iterators run out together. Each pair compares keys
        // first and then values.
        do
        {
            if (!i.hasNext() || !j.hasNext())
                return 0;
            Map.Entry x = (Map.Entry)i.next();
            Map.Entry y = (Map.Entry)j.next();
            z = a.compare(x.getKey(), y.getKey());
            if (z != 0)
                return z;
            z = a.compare(x.getValue(), y.getValue());
        } while (z == 0);
        return z;
    }

    public static int a(Set s1, Set s2)
    {
        int z = a(s1.size(), s2.size());
        if (z != 0)
            return z;
        // Sorting both sets makes the result independent of each set's iteration order.
        SortedSet sorted1 = new TreeSet(a);
        sorted1.addAll(s1);
        SortedSet sorted2 = new TreeSet(a);
        sorted2.addAll(s2);
        Iterator i = sorted1.iterator();
        Iterator j = sorted2.iterator();
        do
        {
            if (!i.hasNext() || !j.hasNext())
                return 0;
            z = a.compare(i.next(), j.next());
        } while (z == 0);
        return z;
    }

    public static int a(short a, short b)
    {
        return a < b ? -1 : b < a ? 1 : 0;
    }

    public static int a(boolean a, boolean b)
    {
        return Boolean.valueOf(a).compareTo(Boolean.valueOf(b));
    }

    /**
     * Copies the remaining bytes from the backing array into bytes at offset and returns how many
     * were copied. The buffer's position does not move, and the buffer must be array-backed.
     */
    public static int a(ByteBuffer b, byte[] bytes, int offset)
    {
        int length = b.remaining();
        System.arraycopy(b.array(), b.arrayOffset() + b.position(), bytes, offset, length);
        return length;
    }

    public static int a(byte a[], byte b[])
    {
        int z = a(a.length, b.length);
        if (z != 0)
            return z;
        for (int i = 0; i < a.length; i++)
        {
            z = a(a[i], b[i]);
            if (z != 0)
                return z;
        }

        return 0;
    }

    // Two-digit upper-case hex of a byte.
    public static String a(byte b)
    {
        // Setting bit 8 forces three hex digits, so dropping the first keeps a leading zero: 10
        // gives 266, "10a", "0A", and -1 gives 511, "1FF", "FF".
        int i = (b & 255) | 256;
        return Integer.toHexString(i).toUpperCase().substring(1);
    }

    // Appends at most 128 bytes as space-separated hex, followed by "..." when truncated.
    public static void a(ByteBuffer b, StringBuilder builder)
    {
        int offset = b.arrayOffset();
        int limit = b.limit();
        // The loop indexes the backing array from arrayOffset up to limit, capped at 128 entries
        // past arrayOffset.
        if (limit - offset > 128)
            limit = offset + 128;
        byte[] buffer = b.array();
        for (int i = offset; i < limit; i++)
        {
            if (i > offset)
                builder.append(" ");
            builder.append(a(buffer[i]));
        }

        // The ellipsis is added only when the cap cut the range short.
        if (b.limit() != limit)
            builder.append("...");
    }

    public static byte[] a(ByteBuffer b)
    {
        byte bytes[] = null;
        // When the array holds exactly the content, it is returned itself without a copy, so
        // writes to the result change the buffer.
        if (b(b))
        {
            bytes = b.array();
        } else
        {
            bytes = new byte[b.remaining()];
            a(b, bytes, 0);
        }
        return bytes;
    }

    // True when the backing array holds exactly the buffer's content.
    public static boolean b(ByteBuffer b)
    {
        return b.hasArray() && b.position() == 0 && b.arrayOffset() == 0 && b.remaining() == b.capacity();
    }

    public static ByteBuffer c(ByteBuffer b)
    {
        // A buffer that is not a whole heap array is replaced by a wrapped copy of its remaining
        // bytes.
        if (!b(b))
            return ByteBuffer.wrap(a(b));
        return b;
    }

    private static class a implements Comparator
    {

        /**
         * o1's type picks the comparison and o2 is cast to the same type, so mixed types throw
         * ClassCastException.
         */
        public int compare(Object o1, Object o2)
        {
            if (o1 == null && o2 == null)
                return 0;
            if (o1 == null)
                return -1;
            if (o2 == null)
                return 1;
            if (o1 instanceof List)
                return b_2.a((List)o1, (List)o2);
            if (o1 instanceof Set)
                return b_2.a((Set)o1, (Set)o2);
            if (o1 instanceof Map)
                return b_2.a((Map)o1, (Map)o2);
            if (o1 instanceof byte[])
                return b_2.a((byte[])o1, (byte[])o2);
            else
                return b_2.a((Comparable)o1, (Comparable)o2);
        }

        private a()
        {
        }

    }

}
