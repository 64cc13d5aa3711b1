/*
 * Base for per-network login callbacks: subclasses store a profile of type T and report through an
 * optional CallbackInterface.
 */
package org.brirelia.activities.logic.api;

public abstract class LoginCallback<T> {

    public abstract void saveLoginPreference(T t);

    private CallbackInterface callbackInterface;

    public CallbackInterface getCallbackInterface() {
        return callbackInterface;
    }

    public void setCallbackInterface(CallbackInterface callbackInterface) {
        this.callbackInterface = callbackInterface;
    }
}
