/*
 * Lets the controller report when startup or shutdown has finished.
 */
package com.jalteren.sdk.autotelligent;

interface ConnectionCallbacks {

    void onDisconnected();

    void onConnected();
}
