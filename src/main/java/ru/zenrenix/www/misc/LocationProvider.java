/*
 * Names each location source with a fixed byte code from 1 to 5, exposed through the public
 * constantValue field.
 */
package ru.zenrenix.www.misc;

public enum LocationProvider {
    standardGPS((byte)1),
    standardNetwork ((byte)2),
    googleApiGPS((byte)3),
    googleApiUnknown((byte)4),
    obdii((byte)5);

    public byte constantValue;

    LocationProvider(byte b){
        constantValue = b;
    }
}
