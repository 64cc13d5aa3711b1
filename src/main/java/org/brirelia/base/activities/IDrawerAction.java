/*
 * Callback with one no-argument, no-result selection method.
 */
package org.brirelia.base.activities;

public interface IDrawerAction {
    void selectItem();
}
