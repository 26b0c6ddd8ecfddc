/*
 * Callers start loadTenantInfo and later read the kept result synchronously through getTenantInfo;
 * getTenantHost supplies the host those requests go to, and isLockedToSso answers a single login
 * rule.
 */
package com.prirera.interact.interfaces;

import com.prirera.interact.models.TenantInfo;

import bolts.Task;

/**
 * The tenant the app talks to: its host (a setting) and the login options it serves at /v2/info.
 */
public interface ITenantInformationService {
    /** The info from the last load, or null before it. */
    TenantInfo getTenantInfo();

    /** Loads /v2/info from the tenant host and keeps it. */
    Task<TenantInfo> loadTenantInfo();

    /**
     * Whether sign-in is restricted to SSO; TenantInfo carries a lockedToSso field with the same
     * meaning.
     */
    boolean isLockedToSso();

    /** The tenant host without scheme: the "tenant_host" shared preference, else the string resource. */
    String getTenantHost();
}
