package com.vungle.publisher;

import unnamed.avq;
import unnamed.avt;
import unnamed.avu;

/**
 * Creates {@code lk.b} instances with their members injected.
 */
public final class ll implements avt {

    private final avq<lk.b> aCE;

    private ll(avq<lk.b> aCE) {
        assert aCE != null;
        this.aCE = aCE;
    }

    public static avt<lk.b> a(avq<lk.b> membersInjector) {

        return new ll(membersInjector);
    }

    /**
     * Builds a fresh lk.b on every call and hands it, with aCE, to avu.a.
     */
    @Override
    public final Object get() {
        return (lk.b) avu.a(aCE, new lk.b());
    }
}
