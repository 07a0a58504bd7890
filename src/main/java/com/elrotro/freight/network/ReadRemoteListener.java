package com.elrotro.freight.network;

/**
 * Told once at the end of every remote read, whether it succeeded or failed.
 */
public interface ReadRemoteListener {

    void onRefreshComplete();
}
