package app.network.client;

/**
 * Empty interface; ClientConnection implements it and declares nothing through it.
 */
public interface ConnectionContract {
}
