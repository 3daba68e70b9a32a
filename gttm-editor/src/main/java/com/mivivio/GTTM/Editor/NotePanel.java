/*
 * Swing piano-roll panel that shows the notes of a score between leftMostTime and rightMostTime as
 * 128 pitch rows, with a 14-pixel left margin for octave labels, and lets the user drag a box to
 * select notes. makeBackGround is the refresh entry point: it calls selectNotes to reload the
 * in-range notes, measures and tied lengths, then renders a cached image of row stripes and
 * measure lines. paintComponent stretches that image and draws the labels and the selection box.
 * paintNotes draws the note bars with scales the caller supplies. Mouse press, drag and release
 * update the selection box, and on release the chosen notes go into selectedSet, which can be
 * played through aNotePlayer.
 */
package com.mivivio.GTTM.Editor;

import com.mivivio.GTTM.Model.MusicXML.EndTimeComparator;
import com.mivivio.GTTM.Model.MusicXML.Measure;
import com.mivivio.GTTM.Model.MusicXML.MusicXML;
import com.mivivio.GTTM.Model.MusicXML.Note;
import com.mivivio.GTTM.Model.MusicXML.NotePlayer;
import com.mivivio.GTTM.Model.MusicXML.StartTimeComparator;
import com.mivivio.GTTM.Model.Profile;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/** This class is to paint a note bar.
 */
public class NotePanel extends javax.swing.JPanel {
	/**
	 * Values for dragStatus; the press handler only starts a new box when dragStatus is neither 4
	 * nor 5.
	 */
	public static final int DRAG_NOTHING            = 0;
	public static final int DRAG_SELECTION_BOX      = 1;
	public static final int DRAG_TIME_SPAN_TREE_NODE= 2;
    
	/**
	 * When the panel is collected, releases both cached images and stops any playback still
	 * running on its player.
	 */
	protected void finalize() throws Throwable{
		if(backGround!=null){
			backGround.flush();
		}
    	if(noteBackGround!=null){
			noteBackGround.flush();
		}
    	if(aNotePlayer!=null){
			aNotePlayer.stop();
		}
		backGround = null;
		noteBackGround = null;
		noteListInRangeNoteOrder = null;
		noteListInRangeStartOrder = null;
		noteListInRangeEndOrder = null;
		selectedSet = null;
		measureSetInRange = null;
		aNotePlayer = null;
		super.finalize();		
    }
	/**
	 * backGround is a 1x512 stripe tile built once by initializePane, and noteBackGround is the
	 * (width-14)x256 image rebuilt by makeBackGround.
	 */
	BufferedImage backGround;
    BufferedImage noteBackGround;
	    
    //The Set of notes which is currently displayed on the note pane. 
    //Notes that are out of range are not contained in the noteListInRange.
    TreeSet noteListInRangeNoteOrder = new TreeSet();
    /**
     * The same in-range notes are kept in three orderings so that the release handler can cut the
     * selection box out of them with subSet, tailSet and headSet.
     */
    TreeSet noteListInRangeStartOrder = new TreeSet(new StartTimeComparator());
    TreeSet noteListInRangeEndOrder = new TreeSet(new EndTimeComparator());
    //The drawn length of each tie start note in range: its own and its stop note's duration.
    java.util.Map tiedDuration = new java.util.HashMap();
    
    
    //The range of the note pane

	double leftMostTime;
    /**
     * The visible time window; every pixel conversion divides by rightMostTime-leftMostTime, so
     * the two must differ for the scale to be finite.
     */
    double rightMostTime;

    //The selectionStart, the point where this panel is pressed/dragged. 
    double selectionStartX;
    /**
     * Both corners are kept in score units: X as absolute time and Y as a note number from 0 to
     * 128, so the box stays put when the panel is resized.
     */
    int selectionStartY;
     //The selectionNow, the point where the mouse pointer is now. 
    double selectionNowX;
    int selectionNowY;
    
    
    //The set of notes which is selected by the user.
    
	Set selectedSet = new java.util.HashSet();
    
    //The set of measures which are currently displayed on the note pane. 
    //Measures that are out of range are not contained in the measureSetInRange.
    
	Set measureSetInRange = new java.util.HashSet();
    
	/**
	 * Holds one of the DRAG_ constants; paintComponent draws the box only while it equals
	 * DRAG_SELECTION_BOX.
	 */
	public int dragStatus = DRAG_NOTHING;

	/**
	 * Set on press when the meta flag or the right button is down; it keeps dragStatus at
	 * DRAG_SELECTION_BOX after release.
	 */
	boolean        popupTrigger = false;
	
	public Profile parent;
	public NotePlayer aNotePlayer = new NotePlayer();
	
	/** Create a new NotePanel, clone input noteSoundPanel.
	 * noteSoundPanel is used to initialize leftMostTime, rightMostTime, selectionStartX, selectionStartY, etc. 
	 */
    public NotePanel(NotePanel noteSoundPanel,Profile pm){
	    parent = pm;
    	initComponents();
		noteListInRangeNoteOrder.addAll(new java.util.HashSet(noteSoundPanel.noteListInRangeNoteOrder));
		noteListInRangeStartOrder.addAll(new java.util.HashSet(noteSoundPanel.noteListInRangeStartOrder));
    	noteListInRangeEndOrder.addAll(new java.util.HashSet(noteSoundPanel.noteListInRangeEndOrder));
    	leftMostTime = noteSoundPanel.leftMostTime;
    	rightMostTime = noteSoundPanel.rightMostTime;
    	selectionStartX = noteSoundPanel.selectionStartX;
		selectionStartY = noteSoundPanel.selectionStartY;
    	selectionNowX = noteSoundPanel.selectionNowX;
    	selectionNowY = noteSoundPanel.selectionNowY;
    	selectedSet.addAll(noteSoundPanel.selectedSet);
    	measureSetInRange.addAll(noteSoundPanel.measureSetInRange);
    	dragStatus = noteSoundPanel.dragStatus;
 		popupTrigger = noteSoundPanel.popupTrigger;
		autoPlay = noteSoundPanel.autoPlay;
    }
	/** Creates a new NotePanel for the given profile.
	 */
    public NotePanel(Profile pm){
    	parent= pm;
   		initComponents();
    }

    boolean autoPlay = false;
    
    /**
     * When on, each completed box selection is played as soon as the mouse is released.
     */
    public void setAutoPlay(boolean ab){
    	autoPlay = ab;
    }
    
    public void playSelectedNotes(){
		aNotePlayer.playNoteSet(selectedSet);
    }

	/**
	 * Plays every note of the visible range through a fresh copy of each note, so changing
	 * durations for ties leaves the score untouched. For example, a tie start at time 0 lasting
	 * 1.0 and its stop at time 1 lasting 0.5 are played as one note of 1.5, and the stop is not
	 * played. tempTie is keyed by absolute time, so tied notes sharing a time replace one another
	 * there.
	 */
	public void playVisibleNotes(){
  		if(parent.getMXML()!=null){
  		MusicXML aScore = parent.getMXML().getContent();
		if(aScore!=null){
			
			
			Set aSet = aScore.getNotesInRange(this.leftMostTime,this.rightMostTime);
			ArrayList<Note> aaSet = new ArrayList<Note>();
			
			Iterator i = aSet.iterator();
			String lastId = null;
			Double lastDuration = 0.0;
			TreeMap <Double, Note>tempTie = new TreeMap <Double, Note>();
			TreeMap <String, Double>sortTie = new TreeMap <String, Double>();
			
			while (i.hasNext()){
				
				// Field-by-field copy; this note, not the score's, receives the summed duration
				// below.
				Note temp = new Note();
				Note j = (Note)i.next();
				temp.setAbsoluteTime(j.getAbsoluteTime());
				temp.setAlter(j.getAlter());
				temp.setAt(j.getAt());
				temp.setDuration(j.getDuration());
				temp.setIdName(j.getIdName());
				temp.setOctave_base(j.getOctave_base());
				temp.setOctave_width(j.getOctave_width());
				temp.setParent(j.getParent());
				temp.setRoot(j.getRoot());
				temp.setStep(j.getStep());
				temp.setVelocity(j.getVelocity());
				temp.setVoice(j.getVoice());
				temp.setTie(j.getTie());
				
				String temp2 = temp.getTie();
				if(temp2!=null){
					// tie stop notes are merged into their start note and not played separately
					if(temp2.equals("stop")){
						
						tempTie.put(temp.getAbsoluteTime(),temp);
					}else{
						lastId = temp.getIdName();
						tempTie.put(temp.getAbsoluteTime(),temp);
						
						aaSet.add(temp);
					}
				}else{
					aaSet.add(temp);
				}
			}
			
			// sum the durations of tied notes, keyed by the id of the start note
			Iterator<Double> keyIterator = tempTie.keySet().iterator();
			Double key;
			Note temp;
						
			// Walking in time order, each "stop" is credited to the most recent "start"; a stop
			// with no earlier start is left out, and a second stop for the same start overwrites
			// rather than adds.
			lastId = null;
			while(keyIterator.hasNext()){
				key = keyIterator.next();
				temp = tempTie.get(key);
				
				if(temp.getTie()!=null){
					if(temp.getTie().equals("start")){
						lastDuration = temp.getDuration();
						lastId = temp.getIdName();
					}else if(lastId!=null){
						sortTie.put(lastId, lastDuration+temp.getDuration());
					}
				}
			}
			
			// apply the summed durations to the tie start notes
			i = aaSet.iterator();
			
			while (i.hasNext()){
				temp = (Note)i.next();
				
				String temp2 = temp.getTie();
				if(temp2!=null && temp2.equals("start")){
					
					String tempId;
					Double tempDuration;
					Iterator<String> strKeyIterator = sortTie.keySet().iterator();
					
					while(strKeyIterator.hasNext()){
						tempId = strKeyIterator.next();
						tempDuration = sortTie.get(tempId);
						if((temp.getIdName()).equals(tempId)){
							temp.setDuration(tempDuration);
						}
					}
				}
			}			
			
			// The copies go to the player as a set.
			Set s = new HashSet(aaSet);
			aNotePlayer.playNoteSet(s);
		}
		}

    }
    /**Draws the background for the note pane.
     */
    private void initializePane(){
    	backGround = getGraphicsConfiguration().createCompatibleImage(1,512);
    	Graphics2D g2d = backGround.createGraphics();
   		Color kisetsu1 = new Color(0.84f,0.84f,0.89f);
   		Color kisetsu1s = new Color(0.70f,0.70f,0.80f);
   		Color sep   = new Color(0.6f,0.6f,0.64f);
   		Rectangle2D ard = new Rectangle2D.Double();
   		Line2D lrd = new Line2D.Double();

    	for(int cc=0;cc<128;cc++){
    		Color hakken;
    		Color kokken;
    		if((cc%24)<12){
    			hakken=kisetsu1;
    			kokken=kisetsu1s;
    		}else{
    			hakken=new Color(0.95f,0.95f,1.00f);
    			kokken=new Color(0.82f,0.82f,0.85f);	
    		}
    		switch(cc%12){
    			case 0:
    			case  2: case  4:
    			case  5: case  7:
    			case  9: case 11:
    				g2d.setColor(hakken);    			
    				break;
    			default:
    				g2d.setColor(kokken);
    		}
    		ard.setRect(0,512-(cc+1)*4,1,4);
    		g2d.fill(ard);
    		g2d.setColor(sep);
    		lrd.setLine(0,512-(cc+1)*4,1,512-(cc+1)*4);
    		g2d.draw(lrd);
    	}
    }
    
    
    //{{{ initComponents
    private void initComponents(){ //GEN-BEGIN:initComponents
        setMinimumSize(new java.awt.Dimension(100, 100));
        setPreferredSize(new java.awt.Dimension(200, 200));
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }

            public void componentMoved(java.awt.event.ComponentEvent evt) {
                formComponentMoved(evt);
            }
        });

        addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                formMouseDragged(evt);
            }
        });

        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                formMousePressed(evt);
            }

            public void mouseReleased(java.awt.event.MouseEvent evt) {
                formMouseReleased(evt);
            }
        });

    } //GEN-END:initComponents

    private void formComponentResized(java.awt.event.ComponentEvent evt){ //GEN-FIRST:event_formComponentResized
    	formComponentResizedGT(evt);
    } //GEN-LAST:event_formComponentResized

	/**
	 * Does nothing before the first background exists or when the image already spans width-14;
	 * otherwise rebuilds it. A panel 600 wide needs a 586-wide image.
	 */
	protected void formComponentResizedGT(java.awt.event.ComponentEvent evt){
  	  if(noteBackGround==null){
  	  	return;
  	  }
  	  if(getWidth()==(noteBackGround.getWidth()+14)){
  	  	return;
  	  }
  	  makeBackGround();
  	}
    
    private void formMouseDragged(java.awt.event.MouseEvent evt){ //GEN-FIRST:event_formMouseDragged
    	formMouseDraggedGT(evt);
    } //GEN-LAST:event_formMouseDragged

	/**
	 * Clamps the pointer to the panel, scrolls it into view, and while a box is being dragged
	 * turns the pixel position into time and note number. With width 614, range 0 to 8 and X=314,
	 * time is 300/600*8=4.0; with height 256 and Y=128, the note number is (1-0.5)*128=64, and Y=0
	 * gives 128.
	 */
	protected void formMouseDraggedGT(java.awt.event.MouseEvent evt){
  	    int X = evt.getX();
  	    int Y = evt.getY();
  	    if(X<0){
  	    	X = 0;
  	    }else if(X>getWidth()){
  	    	X = getWidth();
  	    }
  	    if(Y<0){
  	    	Y = 0;
  	    }else if(Y>getHeight()){
  	    	Y = getHeight();
  	    }

  	    if(!getVisibleRect().contains(X,Y)){
  	      scrollRectToVisible(new Rectangle(X,Y,1,1));
  	    }

  	    
  	    if(dragStatus==DRAG_SELECTION_BOX){
	  	  // The first 14 pixels are the label margin and all map to leftMostTime.
	  	  X = (X<14)?0:X-14;
		  selectionNowX = (X/(getWidth()-14.0))*(rightMostTime-leftMostTime)+leftMostTime;
		  selectionNowY = (int)((1d-Y/(double)getHeight())*128);
  	      repaint();
  	    }
	  	    
  	}

    private void formMouseReleased(java.awt.event.MouseEvent evt){ //GEN-FIRST:event_formMouseReleased									   
    	formMouseReleasedGT(evt);
    } //GEN-LAST:event_formMouseReleased

	/**
	 * Turns the dragged box into a note selection and leaves the drag state unless the gesture
	 * counts as a popup.
	 */
	protected void formMouseReleasedGT(java.awt.event.MouseEvent evt){
		// Once set by the press, popupTrigger is not cleared here, so a meta press followed by a
		// plain release still counts as a popup. The right button no longer sets the meta flag
		// (Java 9 and later), so it is tested by itself.
		if(!popupTrigger){
			popupTrigger = evt.isMetaDown() || javax.swing.SwingUtilities.isRightMouseButton(evt);
		}
	
  	    //do nothing if the Status is not DRAG_SELECTION_BOX
	    if(dragStatus==DRAG_SELECTION_BOX){
		  //select notes and initialize
		  double stp,edp;
		  int btmn,topn;
		  // Orders the corners so that stp/edp and btmn/topn run low to high whichever way the
		  // user dragged.
		  if(selectionNowX > selectionStartX){
		  	stp = selectionStartX;
		  	edp = selectionNowX;
		  }else{
		  	edp = selectionStartX;
		  	stp = selectionNowX;
		  }
		  if(selectionNowY > selectionStartY){
		  	btmn = selectionStartY;
		  	// One is added to the upper note number because subSet excludes its upper bound, so
		  	// the top row of the box is still included.
		  	topn = selectionNowY+1;
		  }else{
		  	topn = selectionStartY+1;
		  	btmn = selectionNowY;
		  }
    	  Note n1=new Note();
    	  Note n2=new Note();
    	  
    	  n1.setAbsoluteTime(stp);
		  n1.setByNoteNumber(btmn);
		  n2.setAbsoluteTime(edp);
		  n2.setByNoteNumber(topn);
		  
	      // Two dummy notes mark the box corners. Notes between them in natural order are taken,
	      // and then the code drops those that StartTimeComparator places at or after n2 and those
	      // that EndTimeComparator places before n1, so only notes overlapping the box in time
	      // remain.
	      Set aSet = new java.util.HashSet(noteListInRangeNoteOrder.subSet(n1,n2));
		  aSet.removeAll(new java.util.HashSet(noteListInRangeStartOrder.tailSet(n2)));
    	  aSet.removeAll(new java.util.HashSet(noteListInRangeEndOrder.headSet(n1)));
    	  // Shift toggles the box's notes against the current selection: with {a,b} selected and
    	  // {b,c} in the box, the result is {a,c}.
    	  if(evt.isShiftDown()){
    	  	Set bSet = new java.util.HashSet(aSet);
    	  	bSet.retainAll(selectedSet);
    	  	selectedSet.addAll(aSet);
    	  	selectedSet.removeAll(bSet);
    	  }else{
    	  	// The selection is replaced by a new set rather than cleared in place, so sets taken
    	  	// from the old one keep their contents.
    	  	selectedSet = aSet;
    	  }
		  
		  if(autoPlay){
	      	aNotePlayer.playNoteSet(selectedSet);
	      }
		  // makeBackGround also reruns selectNotes, so the note sets are rebuilt after every
		  // selection.
		  makeBackGround();
		  repaint();
		  // While popupTrigger is set, dragStatus stays at DRAG_SELECTION_BOX and the box stays
		  // painted.
		  if(!popupTrigger){
		  dragStatus = DRAG_NOTHING;
		  }
        }
    }

    private void formMousePressed(java.awt.event.MouseEvent evt){ //GEN-FIRST:event_formMousePressed									 
        formMousePressedGT(evt);
    } //GEN-LAST:event_formMousePressed

    /**
     * Unless dragStatus is 4 or 5, stops playback and anchors both box corners at the pressed
     * point, using the same pixel-to-score mapping as the drag handler.
     */
    protected void formMousePressedGT(java.awt.event.MouseEvent evt){    	
    	int X = evt.getX();
  	    int Y = evt.getY();
		if((dragStatus!=4)&&(dragStatus!=5)){
			popupTrigger = evt.isMetaDown() || javax.swing.SwingUtilities.isRightMouseButton(evt);
		    aNotePlayer.stop();
	    	X = (X<14)?0:X-14;
	    	selectionStartX = selectionNowX = (X/(getWidth()-14.0))*(rightMostTime-leftMostTime)+leftMostTime;
	    	selectionStartY  = selectionNowY  = (int)((1d-Y/(double)getHeight())*128);
	    	dragStatus = DRAG_SELECTION_BOX;
		}
    }

    private void formComponentMoved(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentMoved
		repaint();
	}//GEN-LAST:event_formComponentMoved
	
	/** Set new drawn region of the panel. 
	 */	 
	 public synchronized void setDisplayRange(double startAbsTime, double endAbsTime){
	    leftMostTime = startAbsTime;
	    rightMostTime = endAbsTime;
	 }  

	 /** Select Notes that are in the current range
	  */
	 public void selectNotes(){
    	
    	    	  
    	noteListInRangeNoteOrder.clear();
    	noteListInRangeStartOrder.clear();
    	noteListInRangeEndOrder.clear();
    	measureSetInRange.clear();
    	tiedDuration.clear();

  		
  		if(parent.getMXML()!=null){
  		MusicXML aScore = parent.getMXML().getContent();
    	
		if(aScore!=null){
			
			
			Set aSet = aScore.getNotesInRange(leftMostTime,rightMostTime);
			ArrayList<Note> aaSet = new ArrayList<Note>();
			
			Iterator i = aSet.iterator();
			String lastId = null;
			Double lastDuration = 0.0;
			TreeMap <Double, Note>tempTie = new TreeMap <Double, Note>();
			TreeMap <String, Double>sortTie = new TreeMap <String, Double>();
			
			
			while (i.hasNext()){
				
				// The score's own notes are kept, so selections made here or from the layers
				// match them; a tie's summed length goes to tiedDuration, not into the score.
				Note temp = (Note)i.next();
				
				String temp2 = temp.getTie();
				if(temp2!=null){
					// tie stop notes are merged into their start note and not shown separately
					if(temp2.equals("stop")){
						
						tempTie.put(temp.getAbsoluteTime(),temp);
					}else{
						lastId = temp.getIdName();
						tempTie.put(temp.getAbsoluteTime(),temp);
						
						aaSet.add(temp);
					}
				}else{
					aaSet.add(temp);
				}
								
			}
			
			
			// sum the durations of tied notes, keyed by the id of the start note
			Iterator<Double> keyIterator = tempTie.keySet().iterator();
			Double key;
			Note temp;

			// a stop with no earlier start is left out
			lastId = null;
			while(keyIterator.hasNext()){
				key = keyIterator.next();
				temp = tempTie.get(key);
				
				if(temp.getTie()!=null){
					if(temp.getTie().equals("start")){
						lastDuration = temp.getDuration();
						lastId = temp.getIdName();
					}else if(lastId!=null){
						sortTie.put(lastId, lastDuration+temp.getDuration());
						
					}
				}
			}
			
			// apply the summed durations to the tie start notes
			i = aaSet.iterator();
			
			while (i.hasNext()){
				temp = (Note)i.next();
				
				String temp2 = temp.getTie();
				if(temp2!=null && temp2.equals("start")){
					
					String tempId;
					Double tempDuration;
					Iterator<String> strKeyIterator = sortTie.keySet().iterator();
					
					while(strKeyIterator.hasNext()){
						tempId = strKeyIterator.next();
						tempDuration = sortTie.get(tempId);
						if((temp.getIdName()).equals(tempId)){
							tiedDuration.put(temp, tempDuration);
						}						
					}					
				}
			}
			
			
			// Each note goes into all three sets; a note that compares equal to another under a
			// set's ordering is held only once in that set.
			noteListInRangeNoteOrder.addAll(aaSet);
			noteListInRangeStartOrder.addAll(aaSet);
			noteListInRangeEndOrder.addAll(aaSet);

			measureSetInRange.addAll(aScore.getMeasuresInRange(leftMostTime,rightMostTime));
		}
		}
      }

	
	/** Create BackGroundImage for this note panel.*/
    public void makeBackGround(){
    	selectNotes();
    	int gw = getWidth()-14;
    	if(gw<1){
    		gw = 1;
    	}
    	if(noteBackGround!=null){
    		noteBackGround.flush();
    	}
	 	noteBackGround = getGraphicsConfiguration().createCompatibleImage(gw,256);
    	Graphics2D g2d = noteBackGround.createGraphics();
    	if(backGround==null){
    		initializePane();
    	}
    	g2d.drawImage(backGround,0,0,gw,256,null);
    	
    	double mulpoint = gw/(rightMostTime - leftMostTime);
    	//draw measure lines
    	Iterator amm = measureSetInRange.iterator();
    	Line2D all = new Line2D.Double();
    	while(amm.hasNext()){
  	    	Measure aMeasure = (Measure) amm.next();
    	  	g2d.setColor(new Color(0.40f,0.55f,0.55f));
    	  	double abt = (aMeasure.getAbsoluteTime()-leftMostTime)*mulpoint;
    	  	all.setLine(abt, 0.0, abt, 512.0);
    	  	g2d.draw(all);
    	 }
	   g2d.dispose();
	   
	   repaint();
    }
    
    /**
     * mulpoint is pixels per time unit and heipoint is pixels per pitch row, as the caller
     * chooses; bars are shifted 14 pixels right for the label margin. Notes of hidden voices are
     * skipped. With heipoint 2, note 60 is drawn at y=(127-60)*2=134, one row high, and as wide as
     * its tied length if it has one.
     */
    public synchronized void paintNotes(Graphics2D g2d, double mulpoint, double heipoint){
    	//drawAllnotes
    	   	Color sel1 = new Color(0.82f,0.72f,0.37f);
    	  	Color sel2 = new Color(0.52f,0.52f,0.10f);
    	  	Color el1  = new Color(0.57f,0.47f,0.53f);
    	  	Color el2  = new Color(0.17f,0.17f,0.16f);
    	  	Color lf1  = new Color(0.10f,0.52f,0.59f);
    	  	Color lf2  = new Color(0.72f,0.32f,0.32f);
    	  	Color slf1 = new Color(1.00f,0.72f,0.47f);
    	  	Color slf2 = new Color(0.82f,0.52f,0.20f);
    	  	
    	  	Rectangle2D ara = new Rectangle2D.Float();
    	  	
    	  	Iterator nliri = noteListInRangeNoteOrder.iterator();

    	  	while(nliri.hasNext()){
    	  	
    	  		Note aNote = (Note) nliri.next();
    	  		if(aNote.getVoice().isShow()){	
    	  			Color c1,c2;
    	  			float xxxx = (float)((aNote.getAbsoluteTime()-leftMostTime)*mulpoint)+14;
    	  			float yyyy = (float)((127 - (aNote.getNoteNumber()%1200))*heipoint);
    	  			float wwww = (float)((tiedDuration.containsKey(aNote) ? (Double)tiedDuration.get(aNote) : aNote.getDuration()) * mulpoint);	
    				float hhhh = (float)(1.0 * heipoint);
    				// Notes whose idName is found in anyToElement get the el palette and the
    				// others the lf palette, each with a separate variant for selected notes.
    				if(parent.getMXML().anyToElement.get(aNote.getIdName())!=null){

						if(selectedSet.contains(aNote)){
    	  					c1 = sel2;
    	  					c2 = sel1;
    	  				}else{
    	  					c1 = el2;
    	  					c2 = el1;
    	  				}
    	  			}else{
   						if(selectedSet.contains(aNote)){
    	  					c1 = slf2;
    	  					c2 = slf1;
    	  				}else{
    	  					c1 = lf2;
    	  					c2 = lf1;	
    	  				}
    	  			}
    				
    				// With voice colouring on, only the first gradient colour comes from the
    				// voice; the second stays from the palette above.
    				if(parent.getVoices().optionColorNotes()){
    			    if(selectedSet.contains(aNote)){
			   				c1 = aNote.getVoice().getSelectedNoteColor();	
    	  					}else{
    	  					c1 = aNote.getVoice().getNoteColor();	
    	  				}
    				}

				GradientPaint gp = new GradientPaint(xxxx,yyyy,c1,xxxx+wwww,yyyy+hhhh,c2);
				
		   	  	g2d.setPaint(gp);
    	  		
    	  					ara.setRect(xxxx,yyyy,wwww,hhhh);
    		  				g2d.fill(ara);
    			}
			}
    }
    
    /**
     * Builds the background image on first paint, then stretches it to the full panel and draws
     * the octave labels and the selection box over it.
     */
    public void paintComponent(Graphics g){
		super.paintComponent(g);
    	double heipoint = getHeight()/128.0;
    	float ghh = (float) heipoint;
    	Graphics2D g2d = (Graphics2D)g;
    	g2d.setColor(new Color(0,0,0));
    	g2d.clearRect(0,0,getWidth(),getHeight());
    	g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        if(noteBackGround==null){
			makeBackGround();
		}
  	    g2d.drawImage(noteBackGround,14,0,getWidth()-14,getHeight(),null);
 	    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
    	g2d.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_SPEED);
    	g2d.setColor(new Color(0.42f,0.42f,0.61f));
    	g2d.setFont(new Font("Dialog",Font.BOLD, 10));
    		
    	// Each label is 12 rows below the previous one, starting at row 20 for C8, so each lands
    	// on a C row of the background stripes.
    	g2d.drawString("C8-",0,ghh*20);
    	g2d.drawString("C7-",0,ghh*32);
    	g2d.drawString("C6-",0,ghh*44);
    	g2d.drawString("C5-",0,ghh*56);
    	g2d.drawString("C4-",0,ghh*68);
    	g2d.drawString("C3-",0,ghh*80);
    	g2d.drawString("C2-",0,ghh*92);
    	g2d.drawString("C1-",0,ghh*104);
    	g2d.drawString("C0-",0,ghh*116);

    	// The same time-to-pixel scale as the mouse handlers, so the box lines up with the drag.
    	double mulpoint = (getWidth()-14.0) /(rightMostTime - leftMostTime);
    	   	
    	 //*****selectionBox*****//
    	if(dragStatus==DRAG_SELECTION_BOX){
    		AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
			g2d.setComposite(composite);
			g2d.setColor(new Color(0.52f,0.52f,0.81f));
			boolean abx = selectionNowX > selectionStartX; 
			boolean aby = selectionNowY > selectionStartY;
			double xx = (abx)?selectionStartX:selectionNowX;
			double ww = (abx)?selectionNowX-selectionStartX:selectionStartX-selectionNowX;
			int yy = (aby)?selectionNowY:selectionStartY;
			int hh = (aby)?selectionNowY-selectionStartY:selectionStartY-selectionNowY;
			// The box is converted back to pixels. Its height is hh+1 rows to match the inclusive
			// note range used on release, so a drag that stays in one row still shows one row.
			Rectangle2D aRec = new Rectangle2D.Double((xx - leftMostTime)*mulpoint+14, (127-yy)*heipoint, ww*mulpoint, (hh+1)*heipoint);
			g2d.fill(aRec);
			g2d.setColor(new Color(0.22f,0.22f,0.51f));
			g2d.draw(aRec);
    	}    	
    }

    
    
} // end of class NotePanel
