package com.mivivio.gttmeditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

public class ParameterEditField extends JPanel {
	JScrollBar scrollbar;
	JLabel valueLabel;
	
	String paramName;
	double scale = 10.0f;
	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		// Zero is ignored, which keeps getValue from dividing by zero.
		if (scale != 0){
			this.scale = scale;
			scrollbarAdjustmentValueChanged(null);
		}
	}

	public double getValue() {
		// Slider position divided by scale, e.g. position 7 with scale 10 gives 0.7.
		return scrollbar.getValue()/scale;
	}

	ParamChangeListener listener;
	
	public ParameterEditField(String paramName){
		this.paramName = paramName;
		scrollbar = new JScrollBar(JScrollBar.HORIZONTAL); 
			          
		// Value 5, extent 1, range 0..11, so the reachable positions are 0..10.
		scrollbar.setModel(new DefaultBoundedRangeModel(5, 1, 0, 11));
		scrollbar.setUnitIncrement(1);
		scrollbar.setBlockIncrement(2);
		scrollbar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent evt) {
				scrollbarAdjustmentValueChanged(evt);
			}
		});
		
		valueLabel = new JLabel("0.0");
		valueLabel.setMinimumSize(new Dimension(20,10));            
        valueLabel.setPreferredSize(new Dimension(30,20));
        valueLabel.setMaximumSize(new Dimension(32767,32767));
		
		BorderLayout layout = new BorderLayout();
		layout.setHgap(5);
		layout.setVgap(5);
		this.setLayout(layout);
		add(scrollbar,BorderLayout.CENTER);
		add(valueLabel,BorderLayout.LINE_END);
		
		scrollbarAdjustmentValueChanged(null);
	}
	
	/**
	 * Updates the value label and reports the change to the listener
	 * once the scrollbar is no longer being adjusted.
	 * @param evt the adjustment event, may be null
	 */
	private void scrollbarAdjustmentValueChanged(
			java.awt.event.AdjustmentEvent evt) {
		double d = getValue();
		valueLabel.setText(Double.toString(d));
		
		// The listener is skipped while the knob is being dragged, so a request goes out only when
		// it is released.
		if (scrollbar.getValueIsAdjusting()) return;
		
		try {
			if (listener != null)listener.paramChange(paramName, d);
		} catch (Exception e){
			// The failure is shown in the dialog's status line, since the label shows the new value
			// all the same.
			if (listener instanceof ParamsDialog) ((ParamsDialog) listener).setStatusText(e.getMessage());
			return;
		}
	}
	
	void addChangeListener(ParamChangeListener listener){
		this.listener = listener;
	}

	void setValue(Double value) {
		// Rounds to the nearest slider step, e.g. 0.47 with scale 10 becomes position 5.
		scrollbar.setValue((int)Math.round(value*scale));
	}
}
