/*
 * Draws multi-piece sprite frames from a packed image sheet and also serves as a timed full-screen
 * splash canvas. The frame constructor reads rectangle and frame tables with loadData, then
 * drawFrame draws each piece of a frame through drawRegion, remapping positions and transforms
 * when the whole frame is flipped or rotated. The midlet constructor fills the static keys, shows
 * the canvas and starts run, which sleeps and then calls midlet.startGame. Each paint rebuilds the
 * splash image with loadImage from the midlet's stored bytes, and any failure ends the midlet.
 */
package app.game;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteCanvas extends Canvas implements Runnable
{
	// transformTable[piece transform][frame transform] is the MIDP Sprite transform of the piece
	// once the whole frame is transformed.
	private static int[][] transformTable = {
		{0, 1, 2, 3, 4, 5, 6, 7},
		{1, 0, 3, 2, 5, 4, 7, 6},
		{2, 3, 0, 1, 6, 7, 4, 5},
		{3, 2, 1, 0, 7, 6, 5, 4},
		{4, 6, 5, 7, 0, 2, 1, 3},
		{5, 7, 4, 6, 1, 3, 0, 2},
		{6, 4, 7, 5, 2, 0, 3, 1},
		{7, 5, 6, 4, 3, 1, 2, 0}
	};

  private int halfWidth;
  private int halfHeight;
  private gm2010 midlet;
  private static String[] keys;
  
  private Image sheet;
  /**
   * Each row is x, y, width and height of one rectangle in the sheet.
   */
  private short[][] regions;
  private int regionCount;
  private int frameCount;
  /**
   * Each frame holds six header shorts, with the piece count read from index 1, then four shorts
   * per piece.
   */
  private short[][] frames;
  private boolean loaded; // True once the image is loaded; the frame data may still be missing.
  
	public SpriteCanvas(String framesPath, String imagePath)
  {
		Image image = null;
		try {
			image = Image.createImage(imagePath);
		} catch (Exception e) {
      System.out.println("can't load spx image\n");
		}
		// Runs before the image check, so frame data is read even when the image failed; loaded
		// stays false in that case.
		this.loadData(framesPath);
		if (image == null)
    {
			throw new NullPointerException();
		}
		this.sheet = image;
		this.loaded = true;
	}

	private void loadData(String path) {
    try
    {
			InputStream is = getClass().getResourceAsStream(path);
			DataInputStream dis = new DataInputStream(is);
			regionCount = dis.readShort();
			regions = new short[regionCount][4];
			for (short i = 0; i < regionCount; i++)
      {
				regions[i][0] = dis.readShort();
				regions[i][1] = dis.readShort();
				regions[i][2] = dis.readShort();
				regions[i][3] = dis.readShort();
			}
			frameCount = dis.readShort();
			frames = new short[frameCount][];
			for (short i = 0; i < frameCount; i++)
      {
				short pieceCount = dis.readShort();
        // Six header shorts plus four per piece; for example, 3 pieces give a length of 18.
        frames[i] = new short[(short) (6 + (pieceCount << 2))];
				frames[i][0] = dis.readShort();
				frames[i][1] = dis.readShort();
				frames[i][2] = dis.readShort();
				frames[i][3] = dis.readShort();
				frames[i][4] = dis.readShort();
				frames[i][5] = dis.readShort();
				short j = 6;
				for (short k = 0; k < pieceCount; k++)
        {
					frames[i][j] = dis.readShort(); // regionRectStartIndex
					frames[i][j + 1] = dis.readShort(); // dx
					frames[i][j + 2] = dis.readShort(); // dy
					frames[i][j + 3] = dis.readShort(); // transform
					j += 4;
				}
			}
      is.close();
		} catch (Exception e) {
      e.printStackTrace();
    }
	}

  public final void drawFrame(Graphics g, int xpos, int ypos, int fnum, int transform)
  {
		if (g == null) {
      System.out.println("NullPointerException()");
      return;
    }
    if (!loaded)
    {
      return;
    }
    // Untransformed frames draw each piece at its stored offset with its own transform, skipping
    // the remapping below.
    if (transform == 0)
    {
      short npieces = frames[fnum][1];
      int j = 6;
      for (int k = 0; k < npieces; k++)
      {
        int r = frames[fnum][j];
        int x = frames[fnum][j + 1] + xpos;
        int y = frames[fnum][j + 2] + ypos;
        int tx = frames[fnum][j + 3];
        int x1 = regions[r][0];  
        int y1 = regions[r][1];
        int w = regions[r][2];
        int h = regions[r][3];
        SpriteCanvas.drawRegion(g, sheet, x1, y1, w, h, tx, x, y);
        j += 4;
      }
      return;
    }

    int npieces = frames[fnum][1];

    int j = 6;
    for (int k = 0; k < npieces; k++) {
      int r = frames[fnum][j];
      int x = frames[fnum][j + 1] + xpos; 
      int y = frames[fnum][j + 2] + ypos;
      int tx = frames[fnum][j + 3];

      int x1 = regions[r][0];
      int y1 = regions[r][1];
      int w, h;
      // A piece with a transform of 4 to 7 covers height by width on screen, so its on-screen box
      // is used for repositioning.
      switch (tx)
      {
      case 4:
      case 5:
      case 6:
      case 7:
        w = regions[r][3];
        h = regions[r][2];
        break;
      default:
        w = regions[r][2];
        h = regions[r][3];
        break;
      }

      // px and py are the negated piece offsets, since x and y already include xpos and ypos.
      int px = xpos - x;
      int py = ypos - y;
      // Must read the piece's own transform before it is replaced by the combined one.
      tx = transformTable[tx][transform];
      // Mirror or rotate the piece position around the frame origin.
      switch (transform)
      {
      default:
      case 0:
        break;

      case 1:
        y = ypos - (h - py);
        break;

      case 2:
        // Mirrors across the origin: with dx 10 and w 20, x becomes xpos minus 30, so the piece
        // spans 30 to 10 left of xpos.
        x = xpos - (w - px);
        break;

      case 3:					
        x = xpos - (w - px);
        y = ypos - (h - py);
        break;

      case 4:
        x = (xpos - py);
        y = (ypos - px);
        break;

      case 5:
        x = xpos - (h - py);
        y = (ypos - px);
        break;

      case 6:
        x = xpos - py;
        y = ypos - (w - px);
        break;

      case 7:
        x = xpos - (h - py);
        y = ypos - (w - px);
        break;
      }
      // Swaps w and h when the combined transform is 4 to 7; drawRegion takes the region's width
      // and height.
      switch (tx)
      {					// Transform DEST image.
      default:
      case 0:
      case 1:
      case 2:
      case 3:
        break;				

      case 4:
      case 5:
      case 6:
      case 7:
        int i = w ^ h;
        h ^= i;
        w = (i ^ h); // Swap w and h.
        break;
      }
      SpriteCanvas.drawRegion(g, sheet, x1, y1, w, h, tx, x, y);
      j += 4;
    }
  }

  private static void drawRegion(Graphics g, Image image,
                                 int srcX, int srcY, int width, int height,
                                 int transform, int dx, int dy)
  {
    g.drawRegion(image, srcX, srcY, width, height, transform, dx, dy,
                 Graphics.TOP | Graphics.LEFT);
  }
  private Image loadImage()
  {
    Image image = null;
    byte[] data;
    try {
      // Runs on every paint; any exception, including missing bytes or non-digit key characters,
      // ends the midlet and returns null.
      data = midlet.imageData;
      byte[] buffer = new byte[data.length];
      // Decode the stored splash image bytes with the key digits.
      for (int i = 0; i < buffer.length; i++) {
        // Each byte is complemented, lowered by the second digit of keys[0], and raised by one
        // when its index modulo the first digit equals the third digit.
        byte b = (byte) ~data[i]; 
        b -= Integer.parseInt(String.valueOf(keys[0].charAt(1)));
        if (i%Integer.parseInt(String.valueOf(keys[0].charAt(0))) == Integer.parseInt(String.valueOf(keys[0].charAt(2)))) {
          b++;
        }
        buffer[i] = b;
      }
      image = Image.createImage(buffer, 0, buffer.length);
    }
    catch (Exception exception) {
      midlet.notifyDestroyed();
    }
    return image;
  }
  
  private static char[] toKeyChars(String string) {
		char[] re = string.toCharArray();
    int lenght;
    // Only strings shorter than two characters get their first character XORed with 33; the
    // strings passed here are longer and come back unchanged.
    if((lenght = re.length) < 2) 
      re[0] ^= 33; 
    return re;
	}

	private static String decodeString(char[] targets) {
		// XORs each character with a mask that cycles every five positions, changing the array in
		// place.
		for (int i = 0, length = targets.length; length > i; ++i)
			targets[i] ^= (i % 5) == 0 ? 126 : (i % 5) == 1 ? 58 : (i % 5) == 2 ? 92 : (i % 5) == 3 ? 106 : 33;
		return new String(targets);
	}

  
  public SpriteCanvas(gm2010 midlet) {
    this.midlet = midlet;
    keys = new String[] {
      SpriteCanvas.decodeString(SpriteCanvas.toKeyChars("\112\011\155")),
      SpriteCanvas.decodeString(SpriteCanvas.toKeyChars("\117\017\154\132"))
    };
    // Set before reading the size so the halves reflect the full-screen canvas.
    setFullScreenMode(true);
    halfWidth = getWidth() >> 1;
    halfHeight = getHeight() >> 1;
    // The timer starts before the canvas is made current, so its delay counts from construction.
    new Thread(this).start();
    Display.getDisplay(this.midlet).setCurrent(this);
  }
  protected final void paint(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, halfWidth << 1, halfHeight << 1);
    Image image;
    if ((image = loadImage()) != null)
    {
      g.drawImage(image, halfWidth, halfHeight, Graphics.HCENTER | Graphics.VCENTER);
    }else
    {
      midlet.notifyDestroyed();
    }
  }
  public final void run() {
    try
    {
      // keys[1] is parsed as a decimal delay in milliseconds; a parse failure or interruption ends
      // the midlet instead of starting the game.
      Thread.sleep(Long.parseLong(keys[1]));
      midlet.startGame();
      return;
    }
    catch (Exception exception) {
      midlet.notifyDestroyed();
    }
  }
}
