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
        private RunStatus store = new RunStatus();

        public MSN ()
        {
			store.status = 1;
			new CommandQueue(this,store,Display.getDisplay(this));
	        AppContext.appVersion = getAppProperty("MIDlet-Version");
        }

        public void startApp()
        {
			store.status = 1;
        }

        public void pauseApp()
        {
			store.status = 3;
			notifyPaused();
        }

        public void destroyApp(boolean unconditional)
        {
			store.status = 0;
		}
}
