/*
 * jmDNS state task that drives the cancel phase: it starts in CANCELING_1, associates itself with
 * that state, and on each run advances the state, cancelling itself once the state is no longer a
 * canceling one. Responses carry every known record and service answer for any class with the
 * task's TTL. scheduleOn runs it at once and then every second until cancel, which also removes
 * the association.
 */
package app.core;

import java.io.IOException;
import java.util.Timer;

import javax.jmdns.impl.DNSOutgoing;
import javax.jmdns.impl.DNSRecord;
import javax.jmdns.impl.JmDNSImpl;
import javax.jmdns.impl.ServiceInfoImpl;
import javax.jmdns.impl.constants.DNSRecordClass;
import javax.jmdns.impl.constants.DNSState;

public class ServiceCanceler extends DnsStateTaskBase {

    public ServiceCanceler(JmDNSImpl jmDNSImpl) {
        super(jmDNSImpl, 0);
        setTaskState(DNSState.CANCELING_1);
        associate(DNSState.CANCELING_1);
    }

    @Override
    public boolean cancel() {
        // Removing the association here means both advanceState's self-cancel and outside callers
        // release it.
        removeAssociation();
        return super.cancel();
    }

    @Override
    public String describe() {
        return "Canceler(" + (getDns() != null ? getDns().getName() : "") + ")";
    }

    @Override
    protected void advanceState() {
        setTaskState(getTaskState().advance());
        if (!getTaskState().isCanceling()) {
            this.cancel();
        }
    }

    @Override
    protected DNSOutgoing addAnswers(DNSOutgoing out) throws IOException {
        Iterable<DNSRecord> answers = getDns().d0().a(DNSRecordClass.CLASS_ANY, true, getTtl());
        for (DNSRecord knownRecord : answers) {
            out = addAnswer(out, null, knownRecord);
        }
        return out;
    }

    @Override
    protected DNSOutgoing addServiceAnswers(ServiceInfoImpl info, DNSOutgoing out) throws IOException {
        Iterable<DNSRecord> dnsServiceAnswers = info.answers(DNSRecordClass.CLASS_ANY, true, getTtl(), getDns().d0());
        for (DNSRecord answer : dnsServiceAnswers) {
            out = addAnswer(out, null, answer);
        }
        return out;
    }

    @Override
    protected DNSOutgoing createResponse() {
        DNSOutgoing out = new DNSOutgoing(33792);
        return out;
    }

    @Override
    protected void onError(Throwable e) {
        // Errors go to the DNS object rather than being rethrown.
        getDns().A0();
    }

    @Override
    protected boolean shouldRun() {
        return true;
    }

    @Override
    public String toString() {
        return super.toString() + " state: " + getTaskState();
    }

    public void scheduleOn(Timer serviceResolverTimer) {
        serviceResolverTimer.schedule(this, 0L, 1000L);
    }

}
