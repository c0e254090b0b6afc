/*
 * Each run collects the JmDNSImpl if r0 accepts this task and its state, and every ServiceInfoImpl
 * whose Z does, holding the matching lock for each check. For each collected object the subclass
 * adds answers to the outgoing f. If out.n() then returns true, nothing is sent and the task
 * cancels itself; otherwise K0 sends out. The collected objects advance their state in both cases,
 * and errors go to handleError before finishTask.
 */
package app.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.DNSStatefulObject;
import javax.jmdns.impl.JmDNSImpl;
import javax.jmdns.impl.ServiceInfoImpl;
import javax.jmdns.impl.constants.DNSState;
import javax.jmdns.impl.f;

/**
 * 定时任务基类：推进主机及其服务的 DNS 状态，并发送生成的报文
 */
public abstract class DNSTimerTask extends DNSTaskBase {

    /**
     * Only read by getDefaultTtl; the per-task ttl given to the constructor is kept separately and
     * may differ.
     */
    private static int defaultTtl = 3600;
    private final int ttl;
    private DNSState state = null;

    public DNSTimerTask(JmDNSImpl jmdns, int ttl) {
        super(jmdns);
        this.ttl = ttl;
    }

    public static int getDefaultTtl() {
        return DNSTimerTask.defaultTtl;
    }

    protected void advanceStates(List<DNSStatefulObject> recordsToAdvanceState) {
        if (recordsToAdvanceState != null) {
            for (DNSStatefulObject rec : recordsToAdvanceState) {
                synchronized (rec) {
                    rec.advanceState(this);
                }
            }
        }
    }

    protected void updateState(DNSState newState) {
        // The host is updated with S under its own lock, then each service gets J with the same
        // state without that lock held.
        synchronized (getDns()) {
            getDns().S(this, newState);
        }
        for (ServiceInfo info : getDns().h0().values()) {
            ServiceInfoImpl infoImpl = (ServiceInfoImpl) info;
            infoImpl.J(this, newState);
        }
    }

    public int getTtl() {
        return this.ttl;
    }

    protected DNSState getState() {
        return state;
    }

    @Override
    public void run() {
        // Created before the try, so an exception from createOutgoing leaves run without reaching
        // handleError or finishTask.
        f out = createOutgoing();
        try {
            // Cancelling here returns before finishTask runs.
            if (!this.canContinue()) {
                this.cancel();
                return;
            }
            List<DNSStatefulObject> recordsToAdvanceState = new ArrayList<DNSStatefulObject>();
            synchronized (getDns()) {
                if (getDns().r0(this, this.getState())) {
                    recordsToAdvanceState.add(getDns());
                    out = buildAnswers(out);
                }
            }
            for (ServiceInfo info : getDns().h0().values()) {
                ServiceInfoImpl infoImpl = (ServiceInfoImpl) info;
                synchronized (infoImpl) {
                    if (infoImpl.Z(this, this.getState())) {
                        recordsToAdvanceState.add(infoImpl);
                        out = buildServiceAnswers(infoImpl, out);
                    }
                }
            }

            if (out.n()) {
                advanceStates(recordsToAdvanceState);
                cancel();
                return;
            } else {
                getDns().K0(out);
            }
            advanceStates(recordsToAdvanceState);

        } catch (Throwable e) {
            // Any Throwable lands here; if it came before advanceStates, no collected object
            // advances, yet finishTask still runs.
            handleError(e);
        }
        finishTask();
    }

    protected abstract void handleError(Throwable e);

    protected abstract boolean canContinue();

    protected abstract f createOutgoing();

    protected abstract f buildAnswers(f out)
            throws IOException;

    protected abstract f buildServiceAnswers(
            ServiceInfoImpl infoImpl, f out)
            throws IOException;

    protected abstract void finishTask();

    /**
     * Same pattern as updateState, using D0 on the host under its lock and d0 on each service
     * without it.
     */
    protected void unregister() {
        synchronized (getDns()) {
            getDns().D0(this);
        }
        for (ServiceInfo info : getDns().h0().values()) {
            ((ServiceInfoImpl) info).d0(this);
        }
    }

    protected void setState(DNSState state) {
        this.state = state;
    }
}
