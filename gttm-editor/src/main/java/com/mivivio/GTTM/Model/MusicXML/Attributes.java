/*
 * Holds the score attributes one measure uses: beat subdivision, key signature and mode, time
 * signature, tempo and a transposition. The copy constructor copies every value through the
 * setters, getBeats turns the time signature into a measure length in quarter notes, and equals
 * compares the values rather than identity.
 */
package com.mivivio.GTTM.Model.MusicXML;

import java.io.Serializable;

public class Attributes implements Serializable {

	private static final long serialVersionUID = 1L;

	//自クラスの変数
	private int divisions = 24;               				//division=1拍の分割数
	/**
	 * Number of sharps when positive or flats when negative; with keyMode false the default 0 is C
	 * major.
	 */
	private int keyFifth = 0;  								//-7:cb -6:gb -5:db -4:ab -3:eb -2:bb -1:f 0:c 1:g 2:d 3:a 4:e 5:b 6:f#
	private boolean keyMode = false;   						//Major:false, Minor:true

	private int timeBeats = 4;           					//1小節あたりの拍数
	private int timeBeatType = 4;           				//4分母拍
	private int tempo = 120;
	/**
	 * Default 0 means no transposition.
	 */
	private int chromatic = 0;								//transposition in semitones, written to sounding pitch
	
	//コンストラクタ
	public Attributes(){}

	//コピーコンストラクタ
	public Attributes( Attributes src ) {
		// src must be non-null; each of the seven values is read through its getter, so the copy
		// does not share state with src.
		setDivisions( src.getDivisions());
		setKeyFifth( src.getKeyFifth());
		setKeyMode( src.isKeyMode());
		setTimeBeats( src.getTimeBeats());
		setTimeBeatType( src.getTimeBeatType());
		setTempo( src.getTempo());
		setChromatic( src.getChromatic());
	}

	//===========================================================
	// Basic methods
	//===========================================================
	//1小節を4分音符に換算した値
	public double getBeats(){
		// The cast to double comes before the division, so 3/8 gives 3.0 instead of integer 0
		// times 4. For example, 6/8 gives 6 / 8 * 4 = 3.0 quarters and 4/4 gives 4.0. A zero beat
		// type yields Infinity, not an exception.
		return (double)getTimeBeats() / getTimeBeatType() * 4;
	}

	/**
	 * This overloads rather than overrides Object.equals, so it is chosen only when the argument's
	 * static type is Attributes. Calls made through Object, such as those from collections, still
	 * use identity.
	 */
	public boolean equals( Attributes attribute  ) {
		if (attribute==null) return false;

		return ( getDivisions() == attribute.getDivisions()
				&& getKeyFifth() == attribute.getKeyFifth()
				&& isKeyMode() == attribute.isKeyMode()
				&& getTimeBeats() == attribute.getTimeBeats()
				&& getTimeBeatType() == attribute.getTimeBeatType()
				&& getTempo() == attribute.getTempo());
	}

	//===========================================================
	// Accessor and Mutator methods
	//===========================================================
	public void				setDivisions( int divisions ) {this.divisions = divisions;};
	public int				getDivisions() {return divisions;};

	public void				setKeyFifth( int keyFifth ) {this.keyFifth = keyFifth;};
	public int				getKeyFifth() {return keyFifth;};

	public void				setKeyMode( boolean keyMode ) {this.keyMode = keyMode;};
	public boolean			isKeyMode() {return keyMode;};

	public void				setTimeBeats( int timeBeats ) {this.timeBeats = timeBeats;};
	public int				getTimeBeats() {return timeBeats;};

	public void				setTimeBeatType( int timeBeatType ) {this.timeBeatType = timeBeatType;};
	public int				getTimeBeatType() {return timeBeatType;};
	
	public void				setTempo( int tempo ) {this.tempo = tempo;};
	public int				getTempo() {return tempo;}

	public void				setChromatic( int chromatic ) {this.chromatic = chromatic;}
	public int				getChromatic() {return chromatic;}
}
