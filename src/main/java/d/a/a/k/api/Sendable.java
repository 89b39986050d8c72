/*
 * Empty interface declaring nothing; implementing it adds no methods or state.
 */
package d.a.a.k.api;

public interface Sendable {
}
