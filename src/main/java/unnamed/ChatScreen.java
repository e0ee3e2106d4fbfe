/*
 * Shows a chat screen: a row of buddies from the point store above a text box holding the shared
 * message history. The constructor registers the commands and two arrow widgets, onSizeChanged
 * builds the buddy list and text box once a size is known, and drawContent paints them.
 * runEventLoop polls the shared command queue every 100 ms and returns 0 to quit, or 1 or -1 to
 * move to a neighbouring screen. The list's locked flag splits focus: unlocked, up and down move
 * through buddies; locked, they scroll the text box and fire opens a message form through
 * sendMessage.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ChatScreen extends BaseCanvas {
	private final Command exitCommand;
	private final Command helpCommand;
	private final Command addItemCommand;
	private static Font font;
	private ScrollList contactList;
	private TextBox chatBox;
	
	public ChatScreen() {
		super(false);
		// All commands report to AppContext.commandQueue, so runEventLoop tells them apart by
		// comparing references with these fields.
		this.exitCommand = new Command(UiStrings.exitLabel[AppContext.languageIndex], Command.SCREEN, 3);
		this.helpCommand = new Command(UiStrings.helpLabel[AppContext.languageIndex], Command.SCREEN, 2);
		this.addItemCommand = new Command(UiStrings.addBuddyLabel[AppContext.languageIndex], Command.SCREEN, 1);
		this.chatBox = null;
		this.setCommandListener(AppContext.commandQueue);
		// The arrow widgets report keys 3 and 9, the same key codes that runEventLoop turns into
		// the return values 1 and -1.
		this.addWidget(new ImageFrame(AppContext.arrowRightIcon, Canvas.KEY_NUM3, this), 0);
		this.addWidget(new ImageFrame(AppContext.arrowLeftIcon, Canvas.KEY_NUM9, this), 1);
		AppContext.show(this);
		this.addCommand(this.addItemCommand);
		this.addCommand(this.helpCommand);
		this.addCommand(this.exitCommand);
	}
	
	public final void onSizeChanged() throws Exception {
		boolean hasContacts = false;
		// Buddies start just right of the "to" label, which is its text width plus 2 pixels; each
		// row is 3 pixels narrower than the space left over.
		int labelWidth = font.stringWidth(UiStrings.toPrefix[AppContext.languageIndex]) + 2;
		int itemWidth = super.width - labelWidth - 3;
		this.contactList = new ScrollList(false, super.height, this);
		this.contactList.setPosition(labelWidth, 0);
		Buddy lastContact = null;
		Enumeration elements = AppContext.poiStore.itemsOfType(0);
		while(elements.hasMoreElements()) {
			hasContacts = true;
			Buddy contact = (Buddy) elements.nextElement();
			contact.width = itemWidth;
			this.contactList.add(contact);
			if(contact.name.equals(AppContext.lastChatContact)) {
				lastContact = contact;
			}
		}
		
		// reselect the contact chosen last time
		if(lastContact != null) {
			// The loop ends because lastContact was added to this same list above.
			while(this.contactList.selectedItem() != lastContact) {
				this.contactList.moveDown();
			}
		}
		
		// With no buddies, the text box shows the hint asking for one instead of the send-keys
		// hint.
		String hint = (hasContacts ? UiStrings.sendMessageKeysHint : UiStrings.chatNeedsBuddyHint)[AppContext.languageIndex];
		// The text box starts one buddy row plus 2 pixels down, leaving the top row for the label
		// and the selected buddy.
		int top = Buddy.rowHeight + 2;
		System.out.println((new StringBuffer("yy=")).append(top).toString());
		this.chatBox = new TextBox(this, 2, top, super.width - 4, super.height - top, hint, Font.getDefaultFont());
		// The lock keeps the shared message vector from changing while its lines are copied by
		// index.
		synchronized(AppContext.messages) {
			for(int index = 0; index < AppContext.messages.size(); ++index) {
				String message = (String) AppContext.messages.elementAt(index);
				this.chatBox.addLine(message);
			}
		}
		
		// Each size change builds a fresh TextBox, so the poll thread must be handed the new one.
		AppContext.pollThread.setChatBox(this.chatBox);
	}
	
	public final void drawContent(Graphics g) throws Exception {
		g.setColor(AppContext.defaultColor);
		g.fillRect(0, 0, super.width, super.height);
		g.setFont(font);
		g.setColor(AppContext.textColor);
		// The label is centred vertically within the first buddy row.
		g.drawString(UiStrings.toPrefix[AppContext.languageIndex], 2, (Buddy.rowHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		this.chatBox.paint(g);
		// The list is painted last, so it draws over the text box where they overlap.
		this.contactList.paint(g);
	}
	
	public final int runEventLoop() throws Exception {
		super.repaintNow();
		while(true) {
			// Until onSizeChanged has built both widgets, each pass only sleeps.
			if(this.chatBox != null && this.contactList != null) {
				Command cmd = AppContext.commandQueue.nextCommand();
				super.updateKeyState();
				// The screen returns 0 when exit is confirmed or the shared run status has dropped
				// to 0.
				if(AppContext.confirmExit(cmd == this.exitCommand, this) || AppContext.runStatus.status == 0) {
					return 0;
				}
				
				if(cmd == this.helpCommand) {
					System.out.println("help");
					HelpForm helpForm = new HelpForm(UiStrings.chatHelp[AppContext.languageIndex]);
					if(!helpForm.waitForAccept()) {
						return 0;
					}
					
					AppContext.show(this);
				}
				
				if(cmd == this.addItemCommand) {
					System.out.println((new StringBuffer("CMD_ADD ")).append(cmd.getLabel()).toString());
					AddBuddyForm accountForm = new AddBuddyForm();
					if(!accountForm.awaitCommand()) {
						return 0;
					}
					
					super.width = 0;
					AppContext.show(this);
				}
				
				// keys '3' and '9' switch to the neighbouring screens
				switch(super.pressedKey) {
				case Canvas.KEY_NUM3:
					return 1;
				case Canvas.KEY_NUM9:
					return -1;
				default:
					if(this.contactList.size() > 0) {
						int action = super.mapKeyCode(super.pressedKey);
						int virtualKey = super.virtualKey;
						// While unlocked, a selection made in the list (consumeSelection >= 0)
						// goes through sendMessage, which locks the list on that buddy.
						if(!this.contactList.locked && this.contactList.consumeSelection() >= 0 && !this.sendMessage()) {
							return 0;
						}
						
						ScreenPoint point;
						// A tap on the list unlocks it to choose another buddy. The first tap on
						// the box locks the list; a later tap that the box reports as tapped opens
						// the message form.
						if((point = super.takePendingPress()) != null && this.contactList.contains(point.screenX, point.screenY)) {
							if(this.contactList.locked) {
								this.contactList.locked = false;
							}
							
							super.repaintNow();
						} else if(point != null && this.chatBox.contains(point.screenX, point.screenY)) {
							if(!this.contactList.locked) {
								this.contactList.locked = true;
							} else if(this.chatBox.isTapped(super.getPressPoint().screenX, super.getPressPoint().screenY) && !this.sendMessage()) {
								return 0;
							}
						}
						
						switch(action) {
						case Canvas.UP:
							if(this.contactList.locked) {
								// In locked mode, up with virtualKey 0 unlocks the list, and any
								// other up scrolls the text box; down below works the same way.
								if(virtualKey == 0) {
									this.contactList.locked = false;
								} else {
									this.chatBox.scrollUp();
								}
							} else {
								this.contactList.moveUp();
								super.repaintNow();
							}
							
							super.repaintNow();
							break;
						case Canvas.DOWN:
							if(this.contactList.locked) {
								if(virtualKey == 0) {
									this.contactList.locked = false;
								} else {
									this.chatBox.scrollDown();
								}
							} else {
								this.contactList.moveDown();
								super.repaintNow();
							}
							
							super.repaintNow();
							break;
						case Canvas.FIRE:
							if(!this.sendMessage()) {
								return 0;
							}
							break;
						default:
							break;
						}
					}
					
					// The buddy tracker is ticked on every pass that does not leave through key 3
					// or 9, and pending updates clear the width and repaint.
					AppContext.buddyTracker.tick();
					if(AppContext.buddyTracker.hasUpdates()) {
						super.width = 0;
						super.repaintNow();
					}
					break;
				}
			}
			
			Thread.sleep(100L);
		}
	}
	
	private boolean sendMessage() throws Exception {
		// Locked: form result 0 ends the screen through a false return. Result 2 appends a ">>"
		// line with the body markers to the box and the history, then sends the text to the
		// selected buddy. Other results just reshow the screen.
		if(this.contactList.locked) {
			ChatMessageForm form;
			int result = (form = new ChatMessageForm()).runLoop();
			System.out.println((new StringBuffer("r=")).append(result).toString());
			if(result == 0) {
				return false;
			}
			
			if(result == 2) {
				String text = form.getMessage();
				String line = (new StringBuffer(">>")).append(UiStrings.iSayPrefix[AppContext.languageIndex]).append(" ").append(TextBox.BODY_START).append(text).append(" ").append(TextBox.BODY_END).toString();
				this.chatBox.addLine(line);
				AppContext.addMessage(line);
				AppContext.pollThread.touch();
				AppContext.buddyTracker.send(text, (Buddy) this.contactList.selectedItem());
			}
			
			AppContext.show(this);
		} else {
			// Unlocked: the list is locked on the current buddy and its name is stored, so
			// onSizeChanged can reselect it later.
			System.out.println("select current");
			this.contactList.locked = true;
			AppContext.lastChatContact = ((Buddy) this.contactList.selectedItem()).name;
		}
		
		super.repaintNow();
		return true;
	}
	
	static {
		font = Font.getDefaultFont();
	}
}
