/*
 * Draws a three-color bar whose position is stored in 8-bit fixed point, optionally topped by a
 * cycling image animation, and holds static helpers that save and load game progress through MIDP
 * record stores. Each store keeps its payload in record 1 as a DataOutputStream byte sequence with
 * no field tags or lengths, so each load method must read fields in exactly the order its save
 * counterpart writes them. The load methods assign straight into static fields on GameCanvas and
 * its player. When a store is missing, the load methods create it with a zero-length record and
 * load nothing.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class HpBar{
 
	/**
	 * xFixed and yFixed are positions in 8-bit fixed point; paint shifts them right by 8 to get
	 * pixels, so 2560 draws at pixel 10.
	 */
	int state, xFixed, yFixed;
	int lifetime;
	boolean visible;
	 
	boolean flagged = false;
	/**
	 * Holds three colors, drawn from the outside in: the outer strip, the inner strip, then the
	 * fill.
	 */
	int[] colors;
	int width;
	int height;
	
	byte shotSpeed;
	int attack;
	int score;

	int enemyIndex;
	int offsetX;
	int offsetY;
	boolean animated ;
	int frameIndex;
	
	/**
	 * Set only when the constructor's lightning flag is true; paint indexes it only while animated
	 * is true, so a non-animated bar keeps it null.
	 */
	Image[] frames;
	
	public  HpBar(int firstColor, int secondColor, int thirdColor, int width, boolean lightning, Image[] images){
		
		colors = new int[3];
		colors[0] = firstColor;
		colors[1] = secondColor;
		colors[2] = thirdColor;
		this.width  = width;
		this.animated  = lightning;

		if (lightning){
			this.frames = images;
		}else{
			this.frames = null;
		}
		 

	}
	
	public final void paint(Graphics g){
		
		// Each layer starts one pixel further right and is two pixels narrower, leaving one-pixel
		// side strips. With x = 10 and width = 20, the layers span pixels 10–29, 11–28 and 12–27.
		g.setColor(colors[0]);
		g.fillRect(xFixed >> 8, yFixed >> 8, width, height);
		g.setColor(colors[1]);
		g.fillRect (1 + (xFixed >> 8), yFixed >> 8, width -2, height);
		g.setColor(colors[2]);
		g.fillRect(2 + (xFixed >> 8), yFixed >> 8, width - 4, height);
		
		if (animated  ){
			// The index advances before drawing and wraps to 0 past the last frame, so with three
			// frames the order is 1, 2, 0, 1 and so on, one step per paint call.
			frameIndex++;
			if (this.frameIndex > this.frames.length - 1){
				this. frameIndex = 0;
			}
			// Anchor 17 is Graphics.HCENTER | Graphics.TOP, so the frame is centered on the bar's
			// midpoint with its top edge 3 pixels above the bar.
			g.drawImage(frames[frameIndex], (xFixed >> 8) + (width >> 1) , (yFixed >> 8) - 3, 17);
		}
 
	}
	
	/**
	 * The write order must match loadGameData exactly. Array lengths are not stored, so weaponLevels and
	 * weaponProgress must be the same length at save and load time.
	 */
	public static  void saveGameData() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {

			dos.writeBoolean(GameCanvas.secondCharacterUnlocked);
			dos.writeInt(GameCanvas.playerIndex);
			dos.writeInt(GameCanvas.stage);
			
			// 主角属性
			dos.writeInt(GameCanvas.player.bombCount);
			dos.writeInt(GameCanvas.player.mainWeapon);
			dos.writeInt(GameCanvas.player.subWeapon);
			for (int i = 0; i < GameCanvas.player.weaponLevels.length; i++) {
				dos.writeInt(GameCanvas.player.weaponLevels[i]);
			}
			for (int i = 0; i < GameCanvas.player.weaponProgress.length; i++) {
				dos.writeInt(GameCanvas.player.weaponProgress[i]);
			}
			dos.writeInt(GameCanvas.player.healthLevel);
			dos.writeInt(GameCanvas.player.healthProgress);
			dos.writeInt(GameCanvas.player.speedLevel);
			dos.writeInt(GameCanvas.player.speedProgress);
			dos.writeInt(GameCanvas.player.money);
			dos.writeInt(GameCanvas.player.totalScore);
			 
			// The DataOutputStream writes straight through to the byte stream, so the array
			// already holds every field before either stream is closed.
			byte[] data = bos.toByteArray();
			bos.close();
			dos.close();

			RecordStore rs = RecordStore.openRecordStore("HPGameDate", true);
			try {

				// An empty store gets its first record through addRecord; after that, record id 1
				// is overwritten in place. This assumes the first record added was given id 1.
				if (rs.getNumRecords() == 0) {
					rs.addRecord(data, 0, data.length);

				} else {
					rs.setRecord(1, data, 0, data.length);

				}
 
			} catch (Exception e) {
				// A failed write leaves the previous save untouched, and the store is still closed
				// below.
				System.out.println("saveGameData fail");
			}
			rs.closeRecordStore();
		 

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public static void loadGameData() {
		// opened becomes 1 only if the store exists and opens. On any open failure it stays 0, and
		// the read block is skipped.
		int opened = 0;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("HPGameDate", false);
			opened = 1;

		} catch (RecordStoreNotFoundException e) {
			// Nothing is written to this stream, so the new store gets a single zero-length
			// record. A later load's getRecord(1) then returns null and takes the early return
			// below.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			try {
				byte[] data = bos.toByteArray();
				bos.close();
				dos.close();
				RecordStore rs1 = RecordStore.openRecordStore("HPGameDate", true);
				rs1.addRecord(data, 0, data.length);
				rs1.closeRecordStore();
			} catch (Exception ignored) {
			}

		} catch (RecordStoreException e) {
		}
 
		if (opened != 0) {

			try {
				// A zero-length record comes back as null from getRecord, which the check below
				// treats as no saved data.
				byte[] data = rs.getRecord(1);
				if (data == null){
					rs.closeRecordStore();
					return;
				}
				new StringBuffer().append("buffer.length\t").append(data.length);
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				DataInputStream is = new DataInputStream(bis);
				
				GameCanvas.secondCharacterUnlocked = is.readBoolean();
				GameCanvas.playerIndex = is.readInt();
				GameCanvas.stage = is.readInt();
				
				GameCanvas.player.bombCount = is.readInt();
				GameCanvas.player.mainWeapon = is.readInt();
				GameCanvas.player.subWeapon = is.readInt();
				
				// The array lengths come from the live player arrays, because save did not store
				// them. A record shorter than expected throws EOFException and leaves the earlier
				// fields already overwritten.
				for (int i=0; i<GameCanvas.player.weaponLevels.length; i++){
					GameCanvas.player.weaponLevels[i] =  is.readInt();
				}
				
				for (int i=0; i<GameCanvas.player.weaponProgress.length; i++){
					GameCanvas.player.weaponProgress[i] =  is.readInt();
				}
				
				GameCanvas.player.healthLevel = is.readInt();
				GameCanvas.player.healthProgress = is.readInt();
				GameCanvas.player.speedLevel = is.readInt();
				GameCanvas.player.speedProgress = is.readInt();
				GameCanvas.player.money = is.readInt();
				GameCanvas.player.totalScore = is.readInt();
				
				// Derived state is rebuilt from the loaded healthLevel and speedLevel after all fields are
				// read.
				GameCanvas.player.setHealthByLevel(  GameCanvas.player.healthLevel);
				GameCanvas.player.setSpeedByLevel(GameCanvas.player.speedLevel);
				
				bis.close();
				is.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				rs.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	
	
	public static void loadActorIndex() {
		int opened = 0;
		RecordStore rs = null;
		try {
			// This store is separate from HPGameDate. It is read as the same leading boolean and
			// two ints that saveGameData writes first.
			rs = RecordStore.openRecordStore("HPGameActorIndexDate", false);
			opened = 1;

		} catch (RecordStoreNotFoundException e) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			// Creates the missing store with one zero-length record, as loadGameData does, so the
			// next call opens it and returns early on the null record.
			@SuppressWarnings("unused")
			RecordStore rs1 = null;
			try {
				byte[] data = bos.toByteArray();
				bos.close();
				dos.close();
				rs1 = RecordStore.openRecordStore("HPGameActorIndexDate",
						true);
				rs1.addRecord(data, 0, data.length);
				rs1.closeRecordStore();

			} catch (Exception ignored) {
			}

		} catch (RecordStoreException e) {
		}


		if (opened != 0) {

			try {
				byte[] data = rs.getRecord(1);
				if (data == null){
					rs.closeRecordStore();
					return;
				}
				new StringBuffer().append("buffer.length\t").append(data.length);
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				DataInputStream is = new DataInputStream(bis);
				GameCanvas.secondCharacterUnlocked = is.readBoolean();
				GameCanvas.playerIndex = is.readInt();
				GameCanvas.stage =  is.readInt();

				bis.close();
				is.close();

			} catch (Exception e) {
				e.printStackTrace();
			}


			try {
				rs.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		 
	}
	
 
	public static void saveHeroNum() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {

			// Layout: the scoresReady flag, then one int per highScores entry. The count is not
			// stored, so loadHeroNum reads back exactly GameCanvas.highScores.length ints.
			dos.writeBoolean(GameCanvas.scoresReady);
			for (int i=0; i<GameCanvas.highScores.length; i++){
				dos.writeInt(GameCanvas.highScores[i]);
			}
			byte[] data = bos.toByteArray();

			bos.close();
			dos.close();

			RecordStore rs = RecordStore.openRecordStore("HPHeroNum", true);
			try {

				// Same add-then-overwrite-record-1 scheme as saveGameData. A failure here is
				// swallowed, but the store is still closed.
				if (rs.getNumRecords() == 0) {
					rs.addRecord(data, 0, data.length);

				} else {
					rs.setRecord(1, data, 0, data.length);
				}
			} catch (Exception e) {
			}
			rs.closeRecordStore();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public static void loadHeroNum() {
		RecordStore rs = null;
		int opened = 0;
		try {
			// Open failures other than a missing store leave opened at 0, so the current scores in
			// memory are kept.
			rs = RecordStore.openRecordStore("HPHeroNum", false);
			opened = 1;

		} catch (RecordStoreNotFoundException e) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			@SuppressWarnings("unused")
			RecordStore rs1 = null;
			try {
				byte[] data = bos.toByteArray();
				bos.close();
				dos.close();
				rs1 = RecordStore.openRecordStore("HPHeroNum", true);
				rs1.addRecord(data, 0, data.length);
				rs1.closeRecordStore();

			} catch (Exception ignored) {
			}

		} catch (RecordStoreException e) {
		}
 

		if (opened != 0) {

			try {
				byte[] data = rs.getRecord(1);
				if (data == null){
					rs.closeRecordStore();
					return;
				}
				new StringBuffer().append("buffer.length").append(data.length);
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				DataInputStream is = new DataInputStream(bis);
				// Reads in the same order saveHeroNum writes: the flag first, then one int per
				// slot, filling the existing array in place.
				GameCanvas.scoresReady =  is.readBoolean();
				for (int i=0; i<GameCanvas.highScores.length; i++){
					GameCanvas.highScores[i] =  is.readInt();
				}

				bis.close();
				is.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				rs.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	
	
	
	public HpBar(){
		
	}

}
