/*
 * Models one measure: its notes, start time, owning part, number, width, attributes and pickup
 * marker. The copy constructor deep-copies the attributes and every note and points the copied
 * notes at the new measure, while the owning part is left unset. compareTo orders measures by
 * start time, and finalize clears the notes and drops the links when the object is collected.
 */
package com.mivivio.GTTM.Model.MusicXML;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Measure implements Comparable, Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * The list is emptied before the reference is dropped, so any holder of the same list object
	 * sees it cleared too.
	 */
	protected void finalize() throws Throwable{
		getNotes().clear();
		setNotes(null);
		setParent(null);
		super.finalize();
	}

	//自クラスの変数
	private List notes = new ArrayList();              		//楽譜情報
	/**
	 * compareTo sorts measures by this value.
	 */
	private double absoluteTime;								//小節の開始時間
	private Part parent;
	
	//楽譜の属性
	private int number;										//小節番号
	private double width;									//小節の幅
	private Attributes attribute;							//小節ごとの楽譜属性
	private String implicit;								//"yes" for a pickup measure

	//コンストラクタ
	public Measure(){}
	
	//コピーコンストラクタ
	public Measure( Measure srcMeasure ) {
		setAbsoluteTime( srcMeasure.getAbsoluteTime() );
		setNumber( srcMeasure.getNumber() );
		setWidth( srcMeasure.getWidth() );
		setImplicit( srcMeasure.getImplicit() );
		// This throws NullPointerException if the source measure has no attributes, because the
		// Attributes copy constructor reads its argument.
		setAttribute( new Attributes( srcMeasure.getAttribute() ) );

		// The list is raw, so an element that is not a Note fails here with ClassCastException.
		for ( Iterator it = srcMeasure.getNotes().iterator(); it.hasNext(); ) {
			Note srcNote = (Note)it.next();
			Note newNote = new Note( srcNote );
			// The copy is reparented so that it refers to the new measure rather than the source.
			newNote.setParent( this );
			getNotes().add( newNote );
		}
	}

	//===========================================================
	// Basic methods
	//===========================================================
	public int compareTo( Object obj ) {
		Measure measure = (Measure)obj;
		// The difference is scaled by 1000 and truncated toward zero, so times less than 0.001
		// apart compare equal. For example, 1.0 against 1.0004 gives -0.4, which becomes 0, and
		// 2.5 against 1.0 gives 1500.
		return (int)(this.getAbsoluteTime() * 1000 - measure.getAbsoluteTime() * 1000);
	}
	
	
	//===========================================================
	// Accessor and Mutator methods
	//===========================================================

	public void						setNotes( List notes ) {this.notes = notes;}
	/**
	 * The live list is returned, not a copy.
	 */
	public List						getNotes() {return notes;}

	public void						setAbsoluteTime( double absoluteTime ) {this.absoluteTime = absoluteTime;}
	public double					getAbsoluteTime() {return absoluteTime;}

	public void						setParent( Part parent ) {this.parent = parent;}
	public Part						getParent() {return parent;}

	public void						setNumber( int number ) {this.number = number;}
	public int						getNumber() {return number;}

	public void						setWidth( double width ) {this.width = width;}
	public double						getWidth() {return width;}
	
	public void						setAttribute( Attributes attribute ) {this.attribute = attribute;}
	public Attributes				getAttribute() {return attribute;}

	public void						setImplicit( String implicit ) {this.implicit = implicit;}
	public String					getImplicit() {return implicit;}
}
