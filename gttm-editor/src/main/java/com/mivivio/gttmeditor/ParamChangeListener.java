/*
 * Callback that reports a named parameter's new value; a failure is signalled with UIException.
 */
package com.mivivio.gttmeditor;

import com.mivivio.GTTM.Model.UIException;

public interface ParamChangeListener {
	public void paramChange(String param, double value) throws UIException;
}
