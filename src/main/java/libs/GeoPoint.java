/*
 * Mutable holder for a longitude and a latitude as doubles.
 */
package libs;

public final class GeoPoint {
    public double longitude;
    public double latitude;
}
