/*
 * A DNS task that asks a PTR question of class IN for the given service name and adds one answer
 * for each ServiceInfo in the values of getDns().h0().
 */
package app.core;

import java.io.IOException;

import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.JmDNSImpl;
import javax.jmdns.impl.constants.DNSRecordClass;
import javax.jmdns.impl.constants.DNSRecordType;

public class ServiceResolver extends DnsTask {
    private final String serviceName;

    public ServiceResolver(JmDNSImpl hostZonedDNS, String aServiceName) {
        super(hostZonedDNS);
        serviceName = aServiceName;
    }

    @Override
    public String describe() {
        // The DNS instance name is included when an instance exists; otherwise that part is left
        // empty.
        return "ServiceResolver(" + (getDns() != null ? getDns().getName() : "") + ")";
    }

    @Override
    protected javax.jmdns.impl.f addAnswers(javax.jmdns.impl.f out) throws IOException {
        long now = System.currentTimeMillis();
        for (ServiceInfo info : getDns().h0().values()) {
            // All answers share one timestamp taken before the loop; each one is built from
            // info.x() and info.r() with class IN.
            out = addAnswer(out, new javax.jmdns.impl.h.e(info.x(), DNSRecordClass.CLASS_IN, false, 3600, info.r()), now);
        }

        return out;
    }

    @Override
    protected javax.jmdns.impl.f addQuestions(javax.jmdns.impl.f out) throws IOException {
        return addQuestion(out, javax.jmdns.impl.g.C(serviceName, DNSRecordType.TYPE_PTR, DNSRecordClass.CLASS_IN, false));
    }
}
