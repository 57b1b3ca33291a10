package EvvoLio;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * MIDlet entry point. The display and canvas are built once in the constructor; the lifecycle
 * callbacks leave them untouched.
 */
public class Mars extends MIDlet implements CommandListener{

    // The display for the MIDlet
    private Display display =  null;

    // The canvas for the game
    private MarsCanvas canvas = null;

    public Mars(){
        display = Display.getDisplay(this); // Get the display object
        canvas = new MarsCanvas(display,this); // Create the main canvas passing to it - display and a MIDlet object.
    }

    public void initGame() throws MIDletStateChangeException {
    }
    public void startApp() throws MIDletStateChangeException {                
    }
    public void pauseApp() {
    }
    public void destroyApp(boolean unconditional) {
        display.setCurrent(null);    // Clear the current screen.
        canvas.gameThread = null; // Release the thread of the main canvas.
        canvas = null; // Release the canvas.

        notifyDestroyed();    // Notify application manager that the MIDlet has been destroyed.
    }

    /* Exit the game */
    public void exit() {
        // Routing through destroyApp(true) releases the canvas and its thread reference before the
        // manager is told the MIDlet is gone.
        destroyApp(true); // Destroy the app

        notifyDestroyed(); // Notify the destruction of the app.
    }

    public void commandAction(Command command, Displayable displayable) {
    }
}
