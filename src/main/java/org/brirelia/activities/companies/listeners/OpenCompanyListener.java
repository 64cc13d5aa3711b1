package org.brirelia.activities.companies.listeners;

/**
 * Callback that receives the list position of the entry to open.
 */
public interface OpenCompanyListener {
    void openCompany(int position);
}
