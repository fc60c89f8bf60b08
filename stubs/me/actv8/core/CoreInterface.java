/*
 * Stand-in for the core library's CoreInterface, which is not served: only the member this UI
 * library uses, the origin it names when it reveals an offer.
 */
package me.actv8.core;

public interface CoreInterface {

    enum Offer_origin {
        CATCH
    }
}
