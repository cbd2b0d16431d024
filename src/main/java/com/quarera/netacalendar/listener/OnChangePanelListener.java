/*
 * Callback receiving a position together with a TimeChooser.
 */
package com.quarera.netacalendar.listener;

import com.quarera.netacalendar.TimeChooser;

public interface OnChangePanelListener {
	abstract void changed(int position,TimeChooser tc);
}
