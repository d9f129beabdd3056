package offline.bible.kjv.push;

/**
 * Receives the outcome of PushRegistry.sendRegistration, each case with a message string.
 */
interface RegistrationCallback {
    void onSuccess(String response);
    void onFailure(String msg);
}
