/*
 * Serves as the MIDlet entry point: the first startApp builds one cGame canvas, shows it full
 * screen and runs it on its own thread, while later calls only set cGame.redrawFlag and show the
 * same canvas again.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Liga extends MIDlet implements CommandListener
{
	private cGame game = null;

	public Liga()
	{
	}

	public final void commandAction(Command command, Displayable displayable)
	{
	}

	public final void destroyApp(boolean unconditional)
	{
		try
		{
			Display.getDisplay(this).setCurrent(null);
			notifyDestroyed(); 
		} catch (Exception exception)
		{
			return;
		} 
	}

	protected final void pauseApp()
	{
		notifyPaused();
	}

	protected final void startApp()
	{   
		// The game is null only before the first start, so the canvas and its thread are created
		// once.
		if (game == null)
		{
			game = new cGame(this);
			game.setFullScreenMode(true);
			Display.getDisplay(this).setCurrent(game);

			try
			{
				new Thread(game).start();
			} catch (Error error)
			{
				// If the thread cannot be started, the MIDlet shuts itself down.
				destroyApp(false);
				notifyDestroyed();
			} 
			return;
		}

		// resuming after a pause
		cGame.redrawFlag = true;
		Display.getDisplay(this).setCurrent(game);
	}
}
