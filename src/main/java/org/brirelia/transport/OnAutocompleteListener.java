/*
 * Single-method callback that receives a boolean progress flag.
 */
package org.brirelia.transport;

public interface OnAutocompleteListener {

    void onProgress(boolean isRuning);
}
