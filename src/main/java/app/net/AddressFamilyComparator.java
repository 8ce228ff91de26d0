/*
 * Orders InetAddress objects so that one family comes first. Each address maps to key 0 if it is
 * in the preferred family and 1 otherwise, and the two keys are compared.
 */
package app.net;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Comparator;

// Mode 0 sorts IPv4 addresses first, any other mode sorts IPv6 addresses first.
public final class AddressFamilyComparator implements Comparator {

    public final int mode;

    public AddressFamilyComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Object first, Object second) {
        switch (this.mode) {
            case 0: {
                // Example: IPv4 first and IPv6 second give keys 0 and 1, so the result is negative
                // and the IPv4 address sorts first. Two addresses of the same family compare
                // equal, so a stable sort keeps their order. Arguments that are not InetAddress
                // fail the cast.
                return kotlin.comparisons.ComparisonsKt.compareValues(!((InetAddress) first instanceof Inet4Address) ? 1 : 0, !((InetAddress) second instanceof Inet4Address) ? 1 : 0);
            }
            default: {
                return kotlin.comparisons.ComparisonsKt.compareValues(!((InetAddress) first instanceof Inet6Address)
 ? 1 : 0, !((InetAddress) second instanceof Inet6Address) ? 1 : 0);
            }
        }
    }

}
