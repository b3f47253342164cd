package com.dalrozo.vj.listener;

/**
 * Result of init: one of IVJAPI's VJ_ codes.
 */
public interface IVJAppidStatus {
    void appidStatus(int status);
}
