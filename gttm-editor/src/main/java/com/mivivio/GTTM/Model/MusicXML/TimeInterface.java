/*
 * Exposes a start time and a length in the same units. StartTimeComparator orders by the start.
 */
package com.mivivio.GTTM.Model.MusicXML;

public interface TimeInterface {
    public double getAbsoluteTime();
    public double getDuration();
}
