/*
 * A single callback that carries the whole tapped Sponsors object rather than its position.
 */
package org.brirelia.activities.event;

import org.brirelia.activities.event.fragment.entity.Sponsors;

/**
 * Receives the sponsor tapped in a sponsor list.
 */
public interface OnSponsorsClick {
    void sponsorClick(Sponsors sponsors);
}
