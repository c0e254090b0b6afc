/*
 * Holds the renderer's single player under instance id 0 and shares one PlayerProxy and a
 * waiting-for-confirmation flag with it. initPlayers must run first; it builds a DlnaMediaPlayer
 * subclass that reads its proxy and flag from this object's fields. When that player enters
 * TRANSITIONING, the flag is set and onPlayerStart is called. The concrete subclass then registers
 * a proxy and answers with confirmPlay, giving PLAYING, or refusePlay, giving STOPPED, and
 * entering STOPPED drops the proxy.
 */
package com.pelvorix.dlna.render.player;

import app.core.LogUtils;

import java.util.concurrent.ConcurrentHashMap;

import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.lastchange.LastChange;
import org.teleal.cling.support.model.TransportState;

/**
 * Media players keyed by instance id.
 */
public abstract class MediaPlayers extends ConcurrentHashMap<UnsignedIntegerFourBytes, DlnaMediaPlayer> {

    private static final long serialVersionUID = 1L;
    /**
     * Null until initPlayers runs; confirmPlay and refusePlay depend on it.
     */
    private DlnaMediaPlayer mCurrentMediaPlayer;
    protected PlayerProxy mPlayerProxy;
    protected LastChange mAvTransportLastChange;
    protected LastChange mRenderingControlLastChange;
    /**
     * While true, getTransportInfo does not force STOPPED for a missing or inactive proxy.
     */
    protected boolean mIsWaitingConfirm = false;

    public MediaPlayers() {
        // Initial capacity 1, since initPlayers puts a single player.
        super(1);
    }

    public synchronized void confirmPlay() {
        // The flag is cleared so later getTransportInfo polls check the proxy again.
        mIsWaitingConfirm = false;
        mCurrentMediaPlayer.setTransportState(TransportState.PLAYING);
    }

    public void initPlayers(LastChange avTransportLastChange, LastChange renderingControlLastChange) {
        mAvTransportLastChange = avTransportLastChange;
        mRenderingControlLastChange = renderingControlLastChange;
        mCurrentMediaPlayer = new DlnaMediaPlayer(new UnsignedIntegerFourBytes(0), mAvTransportLastChange, mRenderingControlLastChange) {

            @Override
            protected synchronized void setTransportState(TransportState state) {
                super.setTransportState(state);
                LogUtils.info("transportStateChanged state = " + state);
                if (state.equals(TransportState.TRANSITIONING)) {
                    // Set after the base state change, so TRANSITIONING is already evented when
                    // onPlayerStart runs.
                    mIsWaitingConfirm = true;
                    MediaPlayers.this.onPlayerStart(this);
                } else if (state.equals(TransportState.STOPPED)) {
                    // Reaching STOPPED releases the proxy, so getTransportInfo keeps reporting
                    // STOPPED until a new proxy is registered.
                    mPlayerProxy = null;
                }
            }

            @Override
            public PlayerProxy getPlayerProxy() {
                return mPlayerProxy;
            }

            @Override
            public boolean isWaitingConfirm() {
                return mIsWaitingConfirm;
            }

            @Override
            public void clearPlayerProxy() {
                mPlayerProxy = null;
            }
        };
        // Keyed by its own id so that lookups by instance id 0 find it.
        put(mCurrentMediaPlayer.getInstanceId(), mCurrentMediaPlayer);
    }

    public synchronized void refusePlay() {
        mIsWaitingConfirm = false;
        mCurrentMediaPlayer.setTransportState(TransportState.STOPPED);
    }

    public void registerPlayerProxy(PlayerProxy proxy) {
        mPlayerProxy = proxy;
    }

    public void unRegisterPlayerProxy() {
        mPlayerProxy = null;
    }

    public abstract void onPlayerStart(DlnaMediaPlayer mediaPlayer2);

}
