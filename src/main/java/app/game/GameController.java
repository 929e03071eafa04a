/*
 * Drives a menu-style screen through a byte state machine. The constructor restores saved settings
 * from record 1 of the "optv42" record store and loads a string table from the /cfg.data resource,
 * then picks the first state from the restored mode. setState rebuilds the MenuCanvas for each
 * state from the string table, the player name, textValues and the current SaveRecord. saveState
 * writes fields in exactly the order loadState reads them, so the two must change together.
 * formatString builds text from string-table templates by replacing markers set off by a control
 * character.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameController
{
	// 从 /cfg.data 读出的字符串表
	private static String[] strings;

	// 允许输入的字符：字母、数字、空格和 - _ . *
	private static boolean[] allowedChars = new boolean[256];

	static {
		// Each loop bound is an inclusive ASCII code range: 97..122 is 'a'..'z', 65..90 is
		// 'A'..'Z', 48..57 is '0'..'9'. The table has 256 slots, so a lookup needs a char code
		// below 256.
		for (int i = 97; i <= 122; i++) {
			allowedChars[i] = true;
		}
		for (int i = 65; i <= 90; i++) {
			allowedChars[i] = true;
		}
		for (int i = 48; i <= 57; i++) {
			allowedChars[i] = true;
		}
		allowedChars[32] = true;
		allowedChars[45] = true;
		allowedChars[95] = true;
		allowedChars[46] = true;
		allowedChars[42] = true;
	}

	/**
	 * Holds the current STATE_ value and is assigned only in setState.
	 */
	protected byte state;
	/**
	 * Restored by loadState and read only in the constructor: 0 leads to STATE_LOGO, 2 to
	 * STATE_HELP, 3 skips setup, and any other value clears items before STATE_LOGO.
	 */
	private byte mode;

	/**
	 * Persisted, and mirrored as text into textValues[4] so templates can read it as (5).
	 */
	private byte level;
	private byte option;

	private String playerName;

	private MenuCanvas screen;

	/**
	 * SaveRecord list persisted by saveState; STATE_FILEMENU pops its head.
	 */
	private Vector items;
	/**
	 * Set only in STATE_FILEMENU, and STATE_ITEMMENU reads it without a null check.
	 */
	private SaveRecord currentItem;

	// 输入框内容
	private String firstInput;
	private String secondInput;
	/**
	 * Starts at -1. In STATE_ITEMMENU the value -1 makes the third template argument "", and in
	 * STATE_ITEMGONE any value of 0 or less does.
	 */
	private int count;

	// 变量数组
	private String[] textValues;
	/**
	 * Every slot starts as "" so that saveState's writeUTF calls get strings. Slot 1 holds total
	 * memory, slot 4 the level and slots 5-7 the current item's fields. Slots 0, 8 and 13-16 are
	 * persisted as well.
	 */
	private Runtime runtime = Runtime.getRuntime();

	/**
	 * Defaults to 5 and is overwritten by the stored int when a saved record exists.
	 */
	private int version;

	// The running MIDlet: formatString reads its application properties.
	private MIDlet midlet;

	public GameController(MIDlet midlet, boolean isBus){
		this.midlet = midlet;
		playerName = "";
		state = 0;
		mode = 0;

		firstInput = "";
		secondInput = "";

		count = -1;

		new Command("\u786e\u5b9a", Command.OK, 1);

		items = new Vector();
		version = 5;

		textValues = new String[20];
		for (int i = 0; i < textValues.length; i++){
			textValues[i] = "";
		}
		textValues[4] = "0";

		// Must run before the checks below, because the mode, option and items it restores choose
		// the branch. If no record exists, the defaults set above remain, and mode 0 leads to
		// STATE_LOGO.
		loadState();

		screen = new MenuCanvas(this);
		// With mode 3, no strings or images load and setState is never called here.
		if(mode != 3){
			try{
				loadStrings();
			}catch(Exception ex){
				// The error state uses a literal text, so it still shows when the string table
				// failed to load.
				setState((byte)10, null);
				return;
			}
			screen.loadImages();

		// 记录总内存
			runtime = Runtime.getRuntime();
			long value = runtime.totalMemory();
			// Stored in bytes as text, and templates reach it as (2).
			textValues[1] = String.valueOf(value);
		
			if(mode != 3){
				if(option == 1){
					screen.markLoaded();
				}

				try{
					// For example, a restored mode of 2 opens STATE_HELP. Mode 1 falls through,
					// empties items and then opens STATE_LOGO.
					if(mode == 0){
						setState((byte)0, null);
						return;
					}else if(mode == 2){
						setState((byte)4, null);
						return;
					}

					if(items.size() > 0){
						items.elementAt(0);
						items.removeAllElements();
					}

					setState((byte)0, null);
					return;
				}catch(Exception ex){
					setState((byte)10, null);
					return;
				}
			}
		}
	}

	// 切换界面状态并重建界面内容
	private final synchronized void setState(byte value, String message){
		state = value;

	// 清除所有项
		screen.clearItems();

		// Reset on every state change. Only LOADING, SAVING, LOADED and BUSY set it back to true,
		// and each of those also passes -1 for both soft-key labels.
		screen.flags[3] = false;

		// Values without a case, such as 13 or 17, and STATE_FILEMENU, add no items, so only the
		// clear and the layout run.
		switch(state){
			case STATE_LOGO:
				screen.addTextItem(getString(11));
				screen.setSoftKeyLabels(8, 9);
				break;

			case STATE_LOADING:
				screen.addTextItem(getString(12));
				screen.flags[3] = true;
				screen.setSoftKeyLabels(-1, -1);
				break;

			case STATE_MENU:
				screen.addTextItem(getString(13));
				screen.setSoftKeyLabels(8, 9);
				break;

			case STATE_PLAY:
				screen.addTextItem(playerName);
				screen.setSoftKeyLabels(8, 9);
				break;

			case STATE_HELP:
				screen.addTextItem(getString(16));
				screen.setSoftKeyLabels(8, 9);
				break;

			case STATE_SAVING:
				screen.addTextItem(getString(14));
				screen.flags[3] = true;
				screen.setSoftKeyLabels(-1, -1);
				break;

			case STATE_LOADED:
				screen.addTextItem(getString(14));
				screen.flags[3] = true;
				screen.setSoftKeyLabels(-1, -1);
				break;

			case STATE_CFG_EXIT:
				screen.addTextItem(getString(17));
				screen.setSoftKeyLabels(8, -1);
				break;

			case STATE_CFG_START:
			case STATE_CFG_PROCEED:
				screen.addTextItem(getString(15));
				screen.setSoftKeyLabels(8, 9);
				break;

			case STATE_ERROR:
				screen.addTextItem("游戏文件错误，请联系发行商。");
				screen.setSoftKeyLabels(-1, -1);
				break;

			case STATE_OPT_DISPLAY:
				screen.addTextItem((String) null);
				screen.setSoftKeyLabels(8, 9);
				break;

			case STATE_BUSY:
				screen.addTextItem((String) null);
				screen.flags[3] = true;
				screen.setSoftKeyLabels(-1, -1);
				break;

			case STATE_NOTICE:
				screen.addTextItem(getString(30));
				screen.setSoftKeyLabels(8, 9);
				break;

			case STATE_FILEMENU:
			{	
			// 去掉第一条记录，取下一条
				SaveRecord nextItem;
				nextItem = null;
				// The head is dropped only when at least two records exist. For example, with
				// three records the first is removed and the second becomes currentItem. With one
				// record, nothing is removed and currentItem becomes null.
				if(items.size() > 1){
					items.removeElementAt(0);
					nextItem = (SaveRecord)items.firstElement();
				}

				// Persists the shortened list before currentItem changes. When nextItem is null,
				// slots 5-7 keep their earlier values.
				saveState();

				currentItem = nextItem;
				if(currentItem != null){
					textValues[5] = String.valueOf(currentItem.recordType);
					textValues[6] = String.valueOf(currentItem.versionText);
					textValues[7] = String.valueOf(currentItem.title);
				}
				break;
			}

			case STATE_ITEMMENU:
				screen.addItemOfType((byte)0, getString(55), -1);
				screen.addTextItem(playerName);
				screen.addItemOfType((byte)0, getString(56), -1);
				// The three array entries become <1>, <2> and <3> in template 84.
				screen.addTextItem(formatString(84, new String[]{
								currentItem.getLabel(3),
								String.valueOf(currentItem.getVersionCode()),
								count == -1 ? "" : null
							}));

				screen.addItemOfType((byte)1, getString(8), 1);
				screen.addItemOfType((byte)1, getString(57), 2);
				screen.setSoftKeyLabels(8, 9);

				break;

			case STATE_SAVE_FORM:
				screen.addItemOfType((byte)0, getString(63), -1);
				screen.addTextItem(getString(62));
				// The type 3 and type 4 fields are prefilled from textValues[15] and [16], both of
				// which are persisted.
				screen.addItemOfType((byte)3, textValues[15], 1);
				screen.addTextItem(getString(59));
				screen.addItemOfType((byte)4, textValues[16], 2);
				screen.addItemOfType((byte)1, getString(8), 3);
				screen.setSoftKeyLabels(8, 9);
				break;

			case STATE_SAVE_ALERT:
			case STATE_LOAD_ALERT:
				screen.addItemOfType((byte)0, getString(64), -1);
				screen.addTextItem((String) null);
				screen.setSoftKeyLabels(8, -1);

				break;

			case STATE_ITEMGONE:
				screen.addItemOfType((byte)0, getString(55), -1);
				screen.addTextItem(getString(65));

				screen.addItemOfType((byte)0, getString(56), -1);
				screen.addTextItem(formatString(85, new String[]{
								String.valueOf(0),
								count <= 0 ? "" : null
							}));

				screen.addItemOfType((byte)1, getString(8), 1);
				screen.addItemOfType((byte)1, getString(57), 2);
				screen.setSoftKeyLabels(8, 9);

				break;

			case STATE_LOADMENU:
			case STATE_LOAD_EMPTY:
				screen.addItemOfType((byte)0, (String) null, -1);
				screen.addTextItem(getString(86));
				screen.addItemOfType((byte)0, getString(66), -1);
				for(int i = 0; i < ((Object[]) (null)).length; i++){
					screen.addItemOfType((byte)1, new StringBuffer().append((String) null).append(getString(87)).toString(), i + 1);
				}
				screen.setSoftKeyLabels(8, 9);
				break;

			case STATE_LOAD_FORM:
			case STATE_LOAD_FORM_RETRY:
				screen.addItemOfType((byte)0, (String)null, -1);
				screen.addTextItem(getString(58));
				// The first two fields are prefilled from firstInput and secondInput, which the
				// constructor sets to "". The third field always starts empty.
				screen.addItemOfType((byte)3, firstInput, 1);
				screen.addTextItem(getString(59));
				screen.addItemOfType((byte)3, secondInput, 2);
				screen.addTextItem(getString(60));	
				screen.addItemOfType((byte)3, "", 3);
				screen.addItemOfType((byte)1, getString(8), 4);
				screen.addTextItem((String) null);
				screen.setSoftKeyLabels(8, 9);
				break;

			case STATE_WARNING:
				screen.addItemOfType((byte)0, getString(61), -1);
				screen.addTextItem((String) null);
				screen.setSoftKeyLabels(8, -1);
				break;

		}

		// Runs last so that the layout covers every item added above.
		screen.layoutItems();
	}

	/**
	 * These values must match the literal bytes passed to setState in the constructor (0, 4, 10).
	 * The values 13 and 17 have no constant.
	 */
	private static final byte STATE_LOGO = 0;
	private static final byte STATE_LOADING = 1;
	
	private static final byte STATE_MENU = 2;
	private static final byte STATE_PLAY = 3;
	private static final byte STATE_HELP = 4;
	private static final byte STATE_SAVING = 5;
	private static final byte STATE_LOADED = 6;
	private static final byte STATE_CFG_EXIT = 7;
	private static final byte STATE_CFG_START = 8;
	private static final byte STATE_CFG_PROCEED = 9;
	private static final byte STATE_ERROR = 10;
	private static final byte STATE_OPT_DISPLAY = 11;
	private static final byte STATE_BUSY = 12;

	private static final byte STATE_NOTICE = 14;
	private static final byte STATE_FILEMENU = 15;
	private static final byte STATE_ITEMMENU = 16;

	private static final byte STATE_SAVE_FORM = 18;
	private static final byte STATE_SAVE_ALERT = 19;
	private static final byte STATE_ITEMGONE = 20;
	private static final byte STATE_LOADMENU = 21;
	private static final byte STATE_LOAD_EMPTY = 22;
	private static final byte STATE_LOAD_FORM = 23;
	private static final byte STATE_LOAD_FORM_RETRY = 24;
	private static final byte STATE_LOAD_ALERT = 25;
	private static final byte STATE_WARNING = 26;


	/**
	 * Record layout: an int version, then bytes for mode, option and level, then UTF strings for
	 * playerName and textValues 8, 0, 5, 6, 7, 13, 14, 15 and 16, then a byte count followed by
	 * that many int-length-prefixed SaveRecord blocks. Any exception stops reading, so fields read
	 * up to that point keep their new values and the rest keep their defaults.
	 */
	private void loadState(){
		ByteArrayInputStream byteInputStream = null;
		DataInputStream dataInputStream = null;
		try{
			byte[] data;
			if((data = readRecord("optv42")) != null){
				byteInputStream = new ByteArrayInputStream(data);
				dataInputStream = new DataInputStream(byteInputStream);

				version = dataInputStream.readInt();

				mode = dataInputStream.readByte();
				option = dataInputStream.readByte();
				level = dataInputStream.readByte();
				textValues[4] = String.valueOf(level);

				playerName = dataInputStream.readUTF();

				textValues[8] = dataInputStream.readUTF();

				textValues[0] = dataInputStream.readUTF();
				textValues[5] = dataInputStream.readUTF();
				textValues[6] = dataInputStream.readUTF();
				textValues[7] = dataInputStream.readUTF();
				textValues[13] = dataInputStream.readUTF();
				textValues[14] = dataInputStream.readUTF();
				textValues[15] = dataInputStream.readUTF();
				textValues[16] = dataInputStream.readUTF();

				// Read as a signed byte. A negative count makes the Vector constructor throw, the
				// catch absorbs it, and the old items list is kept.
				byte sz = dataInputStream.readByte();
				items = new Vector(sz);

				for(int i = 0; i < sz; i++){
					byte[] aux;
					aux = new byte[dataInputStream.readInt()];
					dataInputStream.read(aux);

					SaveRecord item;
					item = new SaveRecord();
					item.fromBytes(aux);
					items.addElement(item);
				}
			}
		}catch(Exception ex){
		}finally{
			if(dataInputStream != null){
				try{
					dataInputStream.close();
				}catch(Exception ex){
				}
			}

			if(byteInputStream != null){
				try{
					byteInputStream.close();
				}catch(Exception ex){
				}
			}
		}
	}

	private void saveState(){
		ByteArrayOutputStream byteOutputStream = null;
		DataOutputStream dataOutputStream = null;
		try{
			byteOutputStream = new ByteArrayOutputStream();
			dataOutputStream = new DataOutputStream(byteOutputStream);

			dataOutputStream.writeInt(version);

			dataOutputStream.writeByte(mode);
			dataOutputStream.writeByte(option);
			dataOutputStream.writeByte(level);

			dataOutputStream.writeUTF(playerName);

			dataOutputStream.writeUTF(textValues[8]);
			
			dataOutputStream.writeUTF(textValues[0]);
			dataOutputStream.writeUTF(textValues[5]);
			dataOutputStream.writeUTF(textValues[6]);
			dataOutputStream.writeUTF(textValues[7]);
			dataOutputStream.writeUTF(textValues[13]);
			dataOutputStream.writeUTF(textValues[14]);
			dataOutputStream.writeUTF(textValues[15]);
			dataOutputStream.writeUTF(textValues[16]);

			// Only the low 8 bits are written, and loadState reads them back signed. The list must
			// therefore stay at 127 entries or fewer, because 128 would read back as -128.
			dataOutputStream.writeByte(items.size());
			for(int i = 0; i < items.size(); i++){
				byte[] data = ((SaveRecord)items.elementAt(i)).toBytes();
				dataOutputStream.writeInt(data.length);
				dataOutputStream.write(data);
			}

			byte[] data = byteOutputStream.toByteArray();


			String recordStoreName = "optv42";
			RecordStore recordStore = null;
			try{
				recordStore = RecordStore.openRecordStore(recordStoreName, true);
				// In a newly created store, addRecord produces record id 1, which later calls
				// replace with setRecord(1). Storage errors are swallowed, so a failed save leaves
				// the old record.
				if(recordStore.getNumRecords() == 0){
					recordStore.addRecord(data, 0, data.length);
				}else{
					recordStore.setRecord(1, data, 0, data.length);
				}
			}catch(Exception ex){
			}finally{
				if(recordStore != null){
					try{
						recordStore.closeRecordStore();
					}catch(Exception ex){
					}
				}
			}
		}catch(Exception ex){
		}finally{
			if(dataOutputStream != null){
				try{
					dataOutputStream.close();
				}catch(Exception ex){
				}
			}

			if(byteOutputStream != null){
				try{
					byteOutputStream.close();
				}catch(Exception ex){
				}
			}
		}
	}

	private static byte[] readRecord(String recordStoreName){
		byte[] data = null;

		RecordStore recordStore = null;
		try{
			// Passing false means a missing store throws instead of being created. The method then
			// returns null, which loadState treats as having nothing saved.
			recordStore = RecordStore.openRecordStore(recordStoreName, false);
			data = recordStore.getRecord(1);
		}catch(Exception ex){
		}finally{
			if(recordStore != null){
				try{
					recordStore.closeRecordStore();
				}catch(Exception ex){
				}
			}
		}

		return data;
	}

	/**
	 * Returns null until loadStrings has succeeded. An index beyond the table throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getString(int index){
		if(strings == null){
			return null;
		}
		return strings[index];
	}

	private String formatString(int template, String[] arguments){
        if (strings == null)
            return null;

        String pattern = strings[template];
        String[] args = arguments;

        String s = pattern;
        // Text between a pair of control characters is a variable name. For example, if string 7
        // starts with '#', the pattern "v#<1>#/#(2)#" with arguments {"x"} yields "vx/" followed
        // by textValues[1].
        char controlCharacter = getString(7).charAt(0);
        boolean inVariable = false;

        // 分两个缓冲，一个是最终结果，一个是变量名称
        StringBuffer result = new StringBuffer();
        StringBuffer variableBuffer = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            if (c == controlCharacter) {
				if (inVariable) {
					inVariable = false;

					String variableName = variableBuffer.toString();
					String value = null;

					// (n) 取 textValues 的第 n 项，<n> 取参数的第 n 项，其余按属性名查找
					if(variableName.charAt(0) == '(' && variableName.charAt(variableName.length() - 1) == ')'){
						int index = Integer.parseInt(variableName.substring(1, variableName.length() - 1));
						value = textValues[index - 1];
					}else if(args != null && (variableName.charAt(0) == '<' && variableName.charAt(variableName.length() - 1) == '>')){
						int index = Integer.parseInt(variableName.substring(1, variableName.length() - 1));
						value = args[index - 1];
					}else{
						String pname = variableName;
						// When args is null, <n> also ends up here. The lookup tries the
						// application property first, then the system property, and finally falls
						// back to the literal name.
						if ((value = midlet.getAppProperty(pname)) == null) {
							value = System.getProperty(pname);
						}
						if (value == null) {
							value = variableName;
						}
					}

					result.append(value);

					// 清空变量
					variableBuffer.setLength(0);
				} else {
					inVariable = true;
				}
	        } else if (inVariable) {
				variableBuffer.append(c);
			} else {
				result.append(c);
			}
        }

        // An unclosed marker at the end of the pattern is dropped together with its buffered name.
        return result.toString();
    }

	private static void loadStrings() throws IOException{
		DataInputStream inputStream;
		{
			int length;

			// Resource layout: an int length L, then L bytes with each byte's nibbles swapped.
			// After un-swapping, those bytes hold an int count followed by that many UTF strings.
			inputStream = new DataInputStream((new Object()).getClass().getResourceAsStream("/cfg.data"));
			{
				length = inputStream.readInt();

				int offset = 0;
				byte[] data = new byte[length];
				// Loops until the buffer is full or the stream ends. A short stream leaves the
				// remaining bytes zero.
				while((length = inputStream.read(data, offset, data.length - offset)) != -1){
					offset += length;
					if(offset == data.length)
						break;
				}
				inputStream.close();

				// 交换每个字节的高低四位
				for(int i = 0; i < data.length; i++){
					// For example, 0x3A becomes 0xA3. Applying the swap twice restores the
					// original byte.
					data[i] = (byte)((((((data[i] & 0x0F)) << 0x04) & 0xF0)) | ((((data[i] & 0xF0)) >> 0x04) & 0x0F));
				}

				inputStream = new DataInputStream(new ByteArrayInputStream(data));
			}

			int count = inputStream.readInt();
			// The table is assigned before it is filled, so a failure partway through leaves a
			// non-null array whose later entries are null.
			strings = new String[count];
			for(int i = 0; i < count; i++){
				strings[i] = inputStream.readUTF();
			}
			inputStream.close();
		}
	}

}
