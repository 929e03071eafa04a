import app.game.GameController;

public class gm2010 extends GameMIDlet {
  public byte[] imageData = {};
	public void pauseApp() {
    try {
      super.pauseApp();
    }
    catch (Exception exception) {}
	}
  
  public gm2010()
  {
    new SpriteCanvas(this);
  }
  
  public final void startGame()
	{
    try
    {
      new GameController(false);    
      super.initialize();
      try
      {
        super.startApp();        
      }
      catch (Exception exception) {}
      
    }
    catch (Exception exception)
    {
      notifyDestroyed();
      
      return;
    }
  }
}
