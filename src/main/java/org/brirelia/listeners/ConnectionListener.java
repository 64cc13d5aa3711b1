/*
 * Callbacks for a connection task's stages: before action, item loaded, completion, error.
 */
package org.brirelia.listeners;

import org.brirelia.web.params.ResultReason;

public interface ConnectionListener {

    void onBeforeTaskAction();

    void onItemLoaded();

    void onComplete(String result);

    void onError(ResultReason reason);
}
