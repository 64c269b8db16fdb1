package com._1c.installer.logic.session.host;

import java.math.BigInteger;

import javax.annotation.concurrent.Immutable;

/**
 * The disk space an installation needs and the space the disk has.
 */
@Immutable
public final class DiskConsumptionResult {

    private final BigInteger requiredBytes;
    private final BigInteger availableBytes;

    public DiskConsumptionResult(BigInteger requiredBytes, BigInteger availableBytes) {
        this.requiredBytes = requiredBytes;
        this.availableBytes = availableBytes;
    }

    public boolean isEnoughSpace() {
        return requiredBytes.compareTo(availableBytes) <= 0;
    }
}
