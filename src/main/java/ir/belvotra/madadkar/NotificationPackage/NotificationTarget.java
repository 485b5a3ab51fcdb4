/*
 * Empty class whose Class object serves as the simple-notification intent target.
 */
package ir.belvotra.madadkar.NotificationPackage;

public class NotificationTarget {
}
