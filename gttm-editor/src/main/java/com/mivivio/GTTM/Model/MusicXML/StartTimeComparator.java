package com.mivivio.GTTM.Model.MusicXML;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders by absolute time; ties between notes put the higher pitch first.
 */
public class StartTimeComparator implements Comparator,Serializable{
    private static final long serialVersionUID = 1;
    public StartTimeComparator(){
        super();
    }
    public int compare(Object n1,Object n2){
        if(((TimeInterface)n1).getAbsoluteTime()<((TimeInterface)n2).getAbsoluteTime() ){
            return -1;
        }else if(((TimeInterface)n1).getAbsoluteTime()>(((TimeInterface)n2).getAbsoluteTime()) ){
            return 1;
        }else{
            // Other ties are ordered by identity: distinct elements with equal times all stay in a
            // TreeSet, and an element compares 0 only with itself, so contains and remove find it.
            if(n1 instanceof Note && n2 instanceof Note){
                if( ((Note)n1).getNoteNumber()%1200 < ((Note)n2).getNoteNumber()%1200){
                    return 1;
                }else if( ((Note)n1).getNoteNumber()%1200 > ((Note)n2).getNoteNumber()%1200){
                    return -1;
                }else{
                    return Integer.compare(System.identityHashCode(n1), System.identityHashCode(n2));
                }
            }else{
                return Integer.compare(System.identityHashCode(n1), System.identityHashCode(n2));
            }
        }
    }
}
