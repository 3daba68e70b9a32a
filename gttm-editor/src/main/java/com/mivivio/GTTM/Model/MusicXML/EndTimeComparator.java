package com.mivivio.GTTM.Model.MusicXML;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders notes by end time, absolute time plus duration; both arguments must implement
 * TimeInterface.
 */
public class EndTimeComparator implements Comparator, Serializable {

	private static final long serialVersionUID = 1L;
	public int compare( Object o1, Object o2 ) {
		TimeInterface n1 = (TimeInterface)o1, n2 = (TimeInterface)o2;

		if ( n1.getAbsoluteTime() + n1.getDuration() < n2.getAbsoluteTime() + n2.getDuration() ) return -1;
		if ( n1.getAbsoluteTime() + n1.getDuration() > n2.getAbsoluteTime() + n2.getDuration() ) return 1;
		// 終了時刻が同じ音符同士は音高も見る
		if ( n1 instanceof Note && n2 instanceof Note ) {
			// Equal end times: a Note with the higher note number modulo 1200 sorts after.
			if(((Note)n1).getNoteNumber() % 1200 > ((Note)n2).getNoteNumber() % 1200) return 1;
			if(((Note)n1).getNoteNumber() % 1200 < ((Note)n2).getNoteNumber() % 1200) return -1;
		}
		// Every other tie is ordered by identity: distinct items stay apart in a TreeSet, and an
		// item compares 0 only with itself, so contains and remove find it.
		return Integer.compare( System.identityHashCode( n1 ), System.identityHashCode( n2 ) );
	}
}
