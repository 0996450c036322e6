/*
 * The application that HandlerUI starts.
 */
package vpa.a;

public interface HandlerUIIFace {
    void startPoint();
}
