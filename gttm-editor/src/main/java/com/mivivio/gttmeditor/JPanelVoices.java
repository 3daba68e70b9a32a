/*
 * Shows a horizontal row of small buttons, one per voice, and lets each button move its voice
 * between hidden, shown and edit states. A left click toggles between shown and hidden, and a
 * middle or right click switches to edit. Every state change first repaints the button with
 * showState and then copies the show and edit flags onto the Voice with updateVoiceState. Each
 * button registers itself on its voice, and the panel keeps a map from voice to button so that
 * removeVoice can find the right one.
 */
package com.mivivio.gttmeditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicToggleButtonUI;

import com.mivivio.gttmeditor.Voices.Voice;

public class JPanelVoices extends JPanel {
	public class VoiceButton extends JButton implements MouseListener  {
		protected Voice voice;
		protected Color showBgColor;
		protected Color hideBgColor;
		protected Color overlayColor;
		protected LineBorder editBorder;
		protected LineBorder hideBorder;
		protected LineBorder showBorder;
		
		public VoiceButton(Voice v, Color c,Color backgroundColor) {
			super(v.getId());
			voice = v;
			v.setButton(this);
			// An alpha of 175 out of 255 makes the overlay a translucent tint over the label
			// rather than an opaque block.
			showBgColor = new Color(c.getRed(),c.getGreen(),c.getBlue(),175);
			hideBgColor = null;
			
			setSelected(false);
			overlayColor = hideBgColor;
			// With the content area not filled, super.paintComponent leaves the background alone,
			// so the overlay in paintComponent is the only fill.
			setContentAreaFilled(false);
			
			hideBorder = new LineBorder(showBgColor,2);
			showBorder = new LineBorder(showBgColor,2);
			editBorder = new LineBorder(new Color(0,0,0),2);
			
			
			addMouseListener(this);
			
			setMinimumSize(new Dimension(20,20));            
	        setPreferredSize(new Dimension(20,20));
	        setMaximumSize(new Dimension(32,32));
	        setBackground(c);
	        
	        
	        
	        // The state is set directly, without toggleShow, so construction never calls
	        // updateVoiceState and leaves the voice's own flags as they are.
	        state = STATE_SHOWN;
	        showState();
		}
		
		public Color getActivatedColor(){
			return showBgColor;
		}
		
		public Color getDeactivatedColor(){
			return hideBgColor;
		}
		
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
	    	// When the overlay is null, as it is in the hidden state, only the default painting
	    	// appears.
	    	if (overlayColor != null) {
	    		Graphics2D g2 = (Graphics2D) g;
	        	int w = getWidth();
	        	int h = getHeight();
	        	
	        	g2.setPaint(overlayColor);
	        	g2.fillRect(0, 0, w, h);
	    	}
		}
		
		protected int state;
		public final static int STATE_HIDDEN = 0;
		public final static int STATE_SHOWN = 1;
		public final static int STATE_EDIT = 2;		
		
		/**
		 * Sets only the look, with border and overlay chosen by state; a state outside the three
		 * constants changes nothing.
		 */
		public void showState(){
			switch(state){
			case STATE_HIDDEN:
				setBorder(hideBorder);
				overlayColor = hideBgColor;
				break;
			case STATE_SHOWN:
				setBorder(showBorder);
				overlayColor=showBgColor;
				break;
			case STATE_EDIT:
				setBorder(editBorder);
				overlayColor = showBgColor;
				break;
			}
	        
		}
		
		public void updateVoiceState(){
			switch(state){
			case STATE_HIDDEN:
				voice.setEdit(false);
				voice.setShow(false);
				break;
			case STATE_SHOWN:
				voice.setEdit(false);
				voice.setShow(true);
				break;
			case STATE_EDIT:
				voice.setEdit(true);
				voice.setShow(true);
				break;
			}
		}
		
		/**
		 * Does nothing unless the button is in edit, and otherwise steps back to shown.
		 */
		public void dontEdit(){
			if (state == STATE_EDIT){
				state = STATE_SHOWN;
				showState();
				updateVoiceState();
			}
		}
		
		public void mousePressed(MouseEvent me) {
			if (me.getButton() == MouseEvent.BUTTON1){
				toggleShow();
			}
			// A single press reports one button, so at most one of these two branches runs.
			if (me.getButton() == MouseEvent.BUTTON2 || me.getButton() == MouseEvent.BUTTON3) {
				setToEdit();
			}
		}
		
		public void toggleShow(){
			if (state == STATE_EDIT){
				state = STATE_HIDDEN;
			} else {
				// Going from hidden (0) to shown gives (0+1)%2 = 1, and going from shown (1) to
				// hidden gives (1+1)%2 = 0.
				state = (state + 1) % 2;
			}
			showState();
			updateVoiceState();
		}
		
		public void setToEdit(){
			state = STATE_EDIT;
			showState();
			updateVoiceState();
		}

		public void mouseClicked(MouseEvent me) {}
		public void mouseReleased(MouseEvent me) {}
				
		public void mouseEntered(MouseEvent me) {}
		public void mouseExited(MouseEvent me) {}
	}
	
	class CustomButtonUI extends BasicToggleButtonUI{
	      private Color _selectedColor;
	      
	      public CustomButtonUI(Color selectedColor){
	            super();
	            _selectedColor = selectedColor;
	      }

	      @Override 
	      public void paintButtonPressed(Graphics g, AbstractButton b ) {
	            // Replaces the button's background with the selected colour while the button is
	            // drawn pressed.
	            if ( b.getBackground() != getSelectedColor()){
	        	b.setBackground(getSelectedColor());         
	            }
	      }

	      public Color getSelectedColor() {
	           return _selectedColor;
	      }
	}
	
	int NvoiceButtons = 0;
	
	Hashtable<Voice,VoiceButton> voiceButtons = new Hashtable<Voice, VoiceButton>();
	
	
	public void addVoice(Voice voice, Color color){
		VoiceButton vb = new VoiceButton(voice,color,new Color(0.5f,0.5f,0.5f));
		voiceButtons.put(voice, vb);
		add(vb);
		// The BoxLayout is set again on each add; X_AXIS places buttons left to right, each kept
		// within its 32x32 maximum.
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.revalidate();
		repaint();
	}
	
	public void removeVoice(Voice voice){
		VoiceButton vb = voiceButtons.get(voice);
		if (vb != null) {
			this.remove(vb);
			voiceButtons.remove(voice);
			this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			this.revalidate();
			repaint();
		}
	}
}
