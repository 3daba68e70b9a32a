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
            // Never returns 0, so a TreeSet keeps every element even with equal times, but
            // contains and remove cannot find an element by equality.
            if(n1 instanceof Note && n2 instanceof Note){
                if( ((Note)n1).getNoteNumber()%1200 < ((Note)n2).getNoteNumber()%1200){
                    return 1;
                }else{
                    return -1;
                }
            }else{
                return -1;
            }
        }
    }
}
