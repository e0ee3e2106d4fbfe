/*
 * MIDlet entry point that creates the CommandQueue with this MIDlet, the display and a RunStatus
 * it shares, and stores the descriptor's MIDlet-Version in AppContext. Each lifecycle callback
 * then writes a different status code into that shared RunStatus.
 */
package com.valtetor.eMSNLite.Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppContext;
import unnamed.CommandQueue;
import unnamed.RunStatus;

/**
 * Main class
 */

public class MSN extends MIDlet
{
        private RunStatus runStatus = new RunStatus();

        public MSN ()
        {
			runStatus.status = 1;
			new CommandQueue(this,runStatus,Display.getDisplay(this));
	        AppContext.appVersion = getAppProperty("MIDlet-Version");
        }

        public void startApp()
        {
			runStatus.status = 1;
        }

        public void pauseApp()
        {
			runStatus.status = 3;
			notifyPaused();
        }

        public void destroyApp(boolean unconditional)
        {
			runStatus.status = 0;
		}
}
