/*
 * Stand-in for the core library's DigitalOfferXT, which is not served: the UI library only names
 * it as a field type.
 */
package me.actv8.core.classes.impl;

public class DigitalOfferXT {
}
