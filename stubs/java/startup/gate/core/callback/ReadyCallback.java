/*
 * Stand-in for the callback of the start-up gate library startup.gate.core (not served).
 */
package startup.gate.core.callback;

public interface ReadyCallback {
    void onReady();
}
