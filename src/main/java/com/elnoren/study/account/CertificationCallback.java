package com.elnoren.study.account;

/** Certification (silent or by URL) events; returning true marks the event as handled. */
public interface CertificationCallback {
    boolean onCertificationBefore();

    boolean onCertificationError(String errorMsg, boolean showErrorPrompt);

    boolean onCertificationFailure(String errorMsg, boolean showErrorPrompt);

    boolean onCertificationInterrupted();
}
