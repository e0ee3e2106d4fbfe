package unnamed;

import javax.microedition.lcdui.Graphics;

public class FrameItem extends Widget {

  public FrameItem(BaseCanvas cnv) {
	listener = cnv;
    cnv.addWidget(this); 
  }   

  public void paint(Graphics g) {
    final int bgColor = 0x41b6d8;
    int color1, color2;

	g.setColor(bgColor);
    g.fillRect(posX, posY, width, height);
    
	// A selected frame swaps the two colours, so the dark edge moves from bottom-right to top-left
	// and the frame looks pressed instead of raised.
	if (selected==1) { color1=0x153a44; color2=0xeceeef; } else { color1=0xeceeef; color2=0x153a44; }

    // Sets the color of the frame
    g.setColor(color1);
    //paint two frame lines in color1
    g.drawLine(posX, posY, posX + width-1, posY);
    g.drawLine(posX, posY, posX, posY + height-1);
    g.setColor(color2);
    //paint two frame lines in color2
    g.drawLine(posX + width-1, posY + height-1, posX + width-1, posY);
    g.drawLine(posX + width-1, posY + height-1, posX, posY + height-1);
  }
}
