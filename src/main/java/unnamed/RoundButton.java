/*
 * Draws a labeled rounded button into an offscreen image and repaints it whenever it is pressed or
 * released. Separately, static helpers keep two strings in records 1 and 2 of a single record
 * store. Callers must draw getImage again after press or release to show the new state.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class RoundButton {

	private String label;
	private Font font;
	private int labelWidth;
	private int fontHeight;
	private Image image;
	private Graphics graphics;
	/**
	 * Chooses both the fill color and the label color in redraw.
	 */
	private boolean pressed;

	public RoundButton(String label, int width) {
		pressed = false;
		
		this.label = label;
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		this.labelWidth = font.stringWidth(label);
		this.fontHeight = font.getHeight();
		
		// The image is a third of the width less 10, using integer division: a width of 240 gives
		// 76 px. It is 21 px tall.
		image = Image.createImage((width-10)/3, 21);
		graphics = image.getGraphics();
		
		redraw();
	}
	
	public final void press() {
		pressed = true;
		redraw();
	}
	
	public final void release() {
		pressed = false;		
		redraw();
	}
	
	/**
	 * The background fill comes first so the previous state is fully covered. The rounded shape is
	 * 20 px tall inside the 21-px image.
	 */
	private void redraw() {
		graphics.setFont(font);
		
		graphics.setColor(ColorScheme.backgroundColor);
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
		
		if (pressed) {
			graphics.setColor(ColorScheme.selectedColor);
		} else {
			graphics.setColor(ColorScheme.unselectedColor);
		}
		graphics.fillRoundRect(0, 0, image.getWidth(), 20, 10, 10);
		
		graphics.setColor(ColorScheme.outlineColor);
		graphics.drawRoundRect(0, 0, image.getWidth(), 20, 10, 10);
		
		if (pressed) {
			graphics.setColor(210);
		} else {
			graphics.setColor(ColorScheme.accentColor);
		}
		
		// Centers the label: a 76-px image and a 40-px label give x = 38 - 20 = 18. y centers the
		// font height within 21 px.
		graphics.drawString(label, image.getWidth()/2-labelWidth/2, image.getHeight()/2 - fontHeight/2, 0);		
	}
	
	public final Image getImage() {
		return image;
	}
	
	public RoundButton() {
	}
	
	 /**
	  * Uses the record store "Q-GConnectStore", creating it if absent. Records 1 and 2 are added
	  * empty while missing, so that each string keeps its own record, then record 1 is
	  * overwritten. Exceptions are printed and otherwise ignored.
	  */
	 public static void saveRecordOne(String str) {
		        try{
			            RecordStore rs = RecordStore.openRecordStore("Q-GConnectStore", true);
			            // MIDP record IDs start at 1, so in a fresh store the two empty records
			            // get IDs 1 and 2.
			            while (rs.getNumRecords() <2) {
				                rs.addRecord(new byte[0], 0, 0);
			                  }
				                // getBytes uses the platform default charset, which matches new
				                // String in the loaders.
				                rs.setRecord(1, str.getBytes(), 0, str.getBytes().length);
			            rs.closeRecordStore();
			          			 	      		
		           }catch(Exception ex){
			           System.out.println(ex);
		           }
	   }
	    /**
	     * Same rule as saveRecordOne, but it overwrites record 2.
	     */
	    public static void saveRecordTwo(String str) {
	        	try{
	           		RecordStore rs = RecordStore.openRecordStore("Q-GConnectStore", true);
	           		while (rs.getNumRecords() <2) {
	           			rs.addRecord(new byte[0], 0, 0);
	           		}
	           			rs.setRecord(2, str.getBytes(), 0, str.getBytes().length);
	           			rs.closeRecordStore();
	           		   			
	           }catch(Exception ex){
	           	System.out.println(ex);
	           }
	        }
	    /**
	     * Returns "" while the store has fewer than two records, which is the case before either
	     * save, and also on any exception. Otherwise it returns record 1 decoded with the platform
	     * default charset.
	     */
	    public static String loadRecordOne() {
	      		try{	    	   
	           RecordStore rs = RecordStore.openRecordStore("Q-GConnectStore",true);
	           if(rs.getNumRecords() < 2) {
		           rs.closeRecordStore();
	               return "";
                } 
		       else {
	                byte data[] = rs.getRecord(1);
	                rs.closeRecordStore();
	                return new String(data);
	           }   
	        }
	       catch(Exception ex){
	           System.out.println(ex);
	           return "";
	         } 
	   }
	    /**
	     * Same rule as loadRecordOne, but it reads record 2.
	     */
	    public static String loadRecordTwo() {
	   		try{	    	   
	           RecordStore rs = RecordStore.openRecordStore("Q-GConnectStore",true);
	           if(rs.getNumRecords() < 2) {
		       rs.closeRecordStore();
	               return "";
               } 
		   else {
	               byte data[] = rs.getRecord(2);
	               rs.closeRecordStore();
	               return new String(data);
	           }   
	       }
	      catch(Exception ex){
	           System.out.println(ex);
	           return "";
	      } 
	   }

}
