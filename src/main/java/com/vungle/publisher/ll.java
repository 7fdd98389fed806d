/*
 * Dagger factory that makes a new lk.b on each get and runs the stored members injector on it
 * before returning it.
 */
package com.vungle.publisher;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;


/**
 * Creates {@code lk.b} instances with their members injected.
 */
public final class ll implements Factory {

    private final MembersInjector<lk.b> aCE;

    private ll(MembersInjector<lk.b> aCE) {
        // This null check runs only when assertions are enabled.
        assert aCE != null;
        this.aCE = aCE;
    }

    public static Factory<lk.b> a(MembersInjector<lk.b> membersInjector) {

        return new ll(membersInjector);
    }

    @Override
    public final Object get() {
        return (lk.b) MembersInjectors.injectMembers(aCE, new lk.b());
    }
}
