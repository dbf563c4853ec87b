/*
 * Per-site settings record: a site pattern in textA, three list texts in textE, textF and textG,
 * and many small settings packed into four longs. presentBits marks which settings are set,
 * valueBitsC holds the on/off value of each flag, and valueBitsD and valueBitsH hold 4-bit fields.
 * readBit/writeBit and readField/writeField do the packing, and the numbered getters and setters
 * pass them a fixed mask. The list texts are parsed into itemsF and itemsG, which buildSummary
 * turns into readable text. The object moves between components as a Parcel and is marked for Gson
 * through @Expose names.
 */
package com.aspsine.multithreaddownload;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.core.AppUtils;

import java.util.Iterator;
import java.util.LinkedHashSet;

public class WebsiteSettingsInfo implements Parcelable {
	
	public LinkedHashSet itemsG, itemsF;

	@Expose
	@SerializedName("id")
	private long id;
	
	@Expose
	@SerializedName("a")
	private String textA;
	
	/**
	 * One bit per setting marks it as set. A flag uses the same bit position in valueBitsC. The
	 * 4-bit fields use presence bits 6, 8, 15, 27 and 43 to 48, and keep their values in
	 * valueBitsD or valueBitsH.
	 */
	@Expose
	@SerializedName("b")
	private long presentBits;

	/**
	 * Holds the value of each flag at its presence position. A bit here means nothing while its
	 * presentBits bit is clear.
	 */
	@Expose
	@SerializedName("c")
	private long valueBitsC = 0l;

	/**
	 * Holds 4-bit fields at shifts 0, 4, 8, 12, 16, 20, 24 and 28.
	 */
	@Expose
	@SerializedName("d")
	private long valueBitsD = 0l;

	/**
	 * Holds the 4-bit fields for shifts 32 and 36, stored at shifts 0 and 4 of this long.
	 */
	@Expose
	@SerializedName("h")
	private long valueBitsH = 0l;
	
	@Expose
	@SerializedName("e")
	private String textE;
	
	@Expose
	@SerializedName("f")
	private String textF;

	@Expose
	@SerializedName("g")
	private String textG;

	public boolean enabled = false;
	
	public int valueLevel = -1;
	
	public boolean defaultFlag = true;

	public WebsiteSettingsInfo(){
		
	}
	
	public int getFlagBit51() {
		// Only an explicit 0 counts as off; an unset bit reads as 1.
		return readBit(2251799813685248L) == 0 ? 0 : 1;
	}

	public WebsiteSettingsInfo setTextA(String textA) {
		this.textA = textA;
		return this;
	}
	
	/**
	 * Each getFlagBitN written out in full is readBit(1L << N) inlined: -1 while the presence bit
	 * is clear, else 1 or 0 from valueBitsC. For example, presentBits = valueBitsC = 1048576 gives
	 * 1, and presentBits = 1048576 with valueBitsC = 0 gives 0.
	 */
	public int getFlagBit20(){
		return (((presentBits & 1048576L) == 1048576L) ? ((valueBitsC & 1048576L) == 1048576L
				? 1
				: 0)
				: -1);
	}
	
	public int getFlagBit33(){
		return (((presentBits & 8589934592L) == 8589934592L) ? ((valueBitsC & 8589934592L) == 8589934592L
				? 1
				: 0)
				: -1);
	}
	
	public int getFlagBit9(){
		return (((presentBits & 512L) == 512L) ? ((valueBitsC & 512L) == 512L
				? 1
				: 0)
				: -1);
	}
	
	public int getFlagBit41(){
		return (((presentBits & 2199023255552L) == 2199023255552L) ? ((valueBitsC & 2199023255552L) == 2199023255552L
				? 1
				: 0)
				: -1);
	}
	
	public int getFlagBit52(){
		return (((presentBits & 4503599627370496L) == 4503599627370496L) ? ((valueBitsC & 4503599627370496L) == 4503599627370496L
				? 1
				: 0)
				: -1);
				
	}
	
	public int getFlagBit4(){
		return (((presentBits & 16L) == 16L) ? ((valueBitsC & 16L) == 16L
				? 1
				: 0)
				: -1);
	}
	
	public int getFlagBit10(){
		return (((presentBits & 1024L) == 1024L) ? ((valueBitsC & 1024L) == 1024L
				? 1
				: 0)
				: -1);
	}
	
	/**
	 * useAlt picks between two fields with separate presence bits. true reads shift 16 under
	 * presence bit 46, and false reads shift 20 under bit 43. setNibble16Or20 writes the same
	 * pairs.
	 */
	public int getNibble16Or20(boolean useAlt) {
		return (useAlt ? ((((presentBits & 70368744177664L) == 70368744177664L)
				? (int) ((valueBitsD >> 16) & 15L)
				: -1)) : ((((presentBits & 8796093022208L) == 8796093022208L) ? (int) ((valueBitsD >> 20) & 15L) : -1))
				);
	}
	
	public int getFlagBit34(){
		return (((presentBits & 17179869184L) == 17179869184L) ? ((valueBitsC & 17179869184L) == 17179869184L
				? 1
				: 0)
				: -1);
	}

    public CharSequence buildSummary(String permTitleA, String permTitleB,
                                     String permTitleResA, String permTitleResB){
    	
    	// Builds two labelled sections, one from itemsF and one from itemsG. For itemsF = {"a",
    	// "!b", "c"} the first section is "A: " then "\n    ResA: b" then "\n    ResB: a, c". Here
    	// A, ResA and ResB are the passed titles.
    	SpannableStringBuilder sb=new SpannableStringBuilder(permTitleA);
		sb.append(": ");
		
		CharSequence defText=AppUtils.asText("N/A");
		LinkedHashSet list;
			
		// itemsF is read as it stands, without parsing textF. After the Parcel constructor it is
		// null, and the section shows N/A until getParsedTextF or setTextF has run.
		if((list=itemsF)==null || list.size()==0){
			sb.append(defText);
		}else{
			
			StringBuilder allowItems=new StringBuilder();
			StringBuilder disableItems=new StringBuilder();
			
			for(Iterator it=list.iterator();it.hasNext();){
				
				// Every element must be a String, or the cast throws ClassCastException.
				String v=(String)it.next();
				
				// A leading "!" marks a disabled item
				if(v.startsWith("!")){
					if(disableItems.length()>0) disableItems.append(", ");
					disableItems.append(v.substring(1));
				}else{
					if(allowItems.length()>0) allowItems.append(", ");
					allowItems.append(v);
				}
			}
			
			// With no disabled items, only the comma-joined allowed list follows the title on the
			// same line. Otherwise disabled and allowed items go on two indented lines.
			if(disableItems.length()==0){
				sb.append(AppUtils.asText(allowItems));
			}else{
				sb.append("\n    ").append(permTitleResA).append(": ")
				.append((disableItems.length()>0) ? AppUtils.asText(disableItems) : defText);

				// An empty allowed list, for example all items starting with "!", shows the N/A
				// text.
				sb.append("\n    ").append(permTitleResB).append(": ")
				.append((allowItems.length()>0) ? AppUtils.asText(allowItems) : defText);
			}	
		}
		
		// The second section repeats the same split for itemsG under permTitleB.
		sb.append("\n");
		sb.append(permTitleB).append(": ");
				
		if((list=itemsG)==null || list.size()==0){
			sb.append(defText);
		}else{
			
			StringBuilder allowItems=new StringBuilder();
			StringBuilder disableItems=new StringBuilder();
			
			for(Iterator it=list.iterator();it.hasNext();){
				
				String v=(String)it.next();
				
				if(v.startsWith("!")){
					if(disableItems.length()>0) disableItems.append(", ");
					disableItems.append(v.substring(1));
				}else{
					if(allowItems.length()>0) allowItems.append(", ");
					allowItems.append(v);
				}
			}
			
			if(disableItems.length()==0){
				sb.append(AppUtils.asText(allowItems));
			}else{
				sb.append("\n    ").append(permTitleResA).append(": ")
				.append((disableItems.length()>0) ? AppUtils.asText(disableItems) : defText);

				sb.append("\n    ").append(permTitleResB).append(": ")
				.append((allowItems.length()>0) ? AppUtils.asText(allowItems) : defText);
			}	
		}
		
		// Returns the SpannableStringBuilder itself, so any spans that AppUtils.asText produced
		// stay in the result.
		return sb;
	}

	/**
	 * Parses textF on the first call only. If textF is null or empty, itemsF stays null and null
	 * is returned, and the next call tries again.
	 */
	public LinkedHashSet getParsedTextF(){
		if (itemsF == null) {
			if (!TextUtils.isEmpty(textF)) {
				itemsF = new LinkedHashSet();
				AppUtils.addItems(itemsF, textF);
			}
		}
		return itemsF;
	}
	
	/**
	 * The value sits at shift 12 of valueBitsD, but its presence bit is bit 27.
	 */
	public int getNibble12(){
		return (((presentBits & 134217728L) == 134217728L) ? (int) ((valueBitsD >> 12) & 15L) : -1);
	}

	public int getFlagBit30() {
		return (((presentBits & 1073741824L) == 1073741824L) ? ((valueBitsC & 1073741824L) == 1073741824L
				? 1
				: 0)
				: -1);
	}

	public String getTextG(){
		return textG;
	}

	public String getTextF(){
		return textF;
	}
	
	public int getFlagBit1(){
		return (((presentBits & 2L) == 2L) ? ((valueBitsC & 2L) == 2L
				? 1
				: 0)
				: -1);
	}

	public LinkedHashSet getParsedTextG(){
		if (itemsG == null) {
			if (!TextUtils.isEmpty(textG)) {
				itemsG = new LinkedHashSet();
				AppUtils.addItems(itemsG, textG);
			}
		}
		return itemsG;
	}
	
	public int getFlagBit35(){
		return (((presentBits & 34359738368L) == 34359738368L) ? ((valueBitsC & 34359738368L) == 34359738368L
				? 1
				: 0)
				: -1);
	}

	public long getValueD() {
		return valueBitsD;
	}

	public long getValueH() {
		return valueBitsH;
	}

	public long getPresentBits() {
		return presentBits;
	}
	
	public int getFlagBit19(){
		return (((presentBits & 524288L) == 524288L) ? ((valueBitsC & 524288L) == 524288L
				? 1
				: 0)
				: -1);
	}

	// Returns the 4-bit value at the given shift, or -1 if its present bit is not set.
	public final int readField(long bit, int maskBits) {
		// Generic 4-bit reader that pairs a presence mask with a shift. For example,
		// readField(256L, 4) equals getNibble4(). A shift of 36 reads valueBitsH >> 4.
		return (((this.presentBits & bit) == bit)
				? (int) ((maskBits >= 32) ? ((valueBitsH >> (maskBits - 32)) & 15L) : ((valueBitsD >> maskBits) & 15L))
				: -1);
	}

	// Returns 1 or 0 for a set or cleared flag, or -1 if its present bit is not set.
	public final int readBit(long bit) {
		// Generic flag reader used by several getters and by getStatus. getPolicy and hasFlagBit0
		// test the same bit 0.
		return (((presentBits & bit) == bit) ? ((valueBitsC & bit) == bit ? 1 : 0)
				: -1);
	}
	
	public int getFlagBit18(){
		return (((presentBits & 262144L) == 262144L) ? ((valueBitsC & 262144L) == 262144L
				? 1
				: 0)
				: -1);
	}
	
	public int getFlagBit17(){
		return readBit(131072L);
	}
	
	public int getFlagBit21(){
		return readBit(2097152L);
	}
	
	public int getFlagBit14(){
		return (((presentBits & 16384L) == 16384L) ? ((valueBitsC & 16384L) == 16384L
				? 1
				: 0)
				: -1);
	}
	
	public int getFlagBit38(){
		return readBit(274877906944L);
	}
	
	public int getNibble8(){
	   return ((((presentBits & 32768L) == 32768L)
						? (int) ((valueBitsD >> 8) & 15L)
						: -1));
	}
	
	public int getFlagBit32(){
		return readBit(4294967296L);
	}
	
	public String getTextA(){
		return textA;
	}

	public int getFlagBit25(){
		return (((presentBits & 33554432L) == 33554432L) ? ((valueBitsC & 33554432L) == 33554432L
				? 1
				: 0)
				: -1);
	}

	public int getFlagBit7(){
		return (((presentBits & 128L) == 128L) ? ((valueBitsC & 128L) == 128L
				? 1
				: 0)
				: -1);
	}

	public int getFlagBit31(){
		return (((presentBits & 2147483648L) == 2147483648L) ? ((valueBitsC & 2147483648L) == 2147483648L
				? 1
				: 0)
				: -1);
	}

	public int getFlagBit39(){
		return readBit(549755813888L);
	}
	
	public int getFlagBit23(){
		return (((presentBits & 8388608L) == 8388608L) ? ((valueBitsC & 8388608L) == 8388608L
				? 1
				: 0)
				: -1);
	}
	
	public int getFlagBit26(){
		return (((presentBits & 67108864L) == 67108864L) ? ((valueBitsC & 67108864L) == 67108864L
				? 1
				: 0)
				: -1);
	}
	
	public int getFlagBit12(){
		return (((presentBits & 4096L) == 4096L) ? ((valueBitsC & 4096L) == 4096L
				? 1
				: 0)
				: -1);
	}
	
	public int getFlagBit16(){
		return (((presentBits & 65536L) == 65536L) ? ((valueBitsC & 65536L) == 65536L
				? 1
				: 0)
				: -1);
	}
	
	/**
	 * Presence bit 8 guards the field at shift 4 of valueBitsD.
	 */
	public int getNibble4(){
		return (((presentBits & 256L) == 256L) ? (int) ((valueBitsD >> 4) & 15L)
				: -1);
	}
	
	public int getFlagBit37(){
		return (((presentBits & 137438953472L) == 137438953472L) ? ((valueBitsC & 137438953472L) == 137438953472L
				? 1
				: 0)
				: -1);
	}
	
	public int getFlagBit13(){
		return (((presentBits & 8192L) == 8192L) ? ((valueBitsC & 8192L) == 8192L
				? 1
				: 0)
				: -1);
	}

	public int getValueLevel(){
		return valueLevel;
	}

	public int getFlagBit40(){
		return (((presentBits & 1099511627776L) == 1099511627776L) ? ((valueBitsC & 1099511627776L) == 1099511627776L
				? 1
				: 0)
				: -1);
	}
	
	public int getNibble24Or28(boolean useAlt) {
		return (useAlt ? ((((presentBits & 140737488355328L) == 140737488355328L)
				? (int) ((valueBitsD >> 24) & 15L)
				: -1)) : ((((presentBits & 17592186044416L) == 17592186044416L) ? (int) ((valueBitsD >> 28) & 15L) : -1))
				);
	}
	
	public int getFlagBit2(){
		return (((presentBits & 4L) == 4L) ? ((valueBitsC & 4L) == 4L
				? 1
				: 0) : -1);
	}
	
	// Shifts of 32 and more are stored in valueBitsH
	public int getNibble32Or36(boolean useAlt) {
		// useAlt true reads bits 0 to 3 of valueBitsH under presence bit 48, and false reads bits
		// 4 to 7 under bit 45.
		return (useAlt ? ((((presentBits & 281474976710656L) == 281474976710656L)
				? (int) ((valueBitsH >> 0) & 15L)
				: -1)) : ((((presentBits & 35184372088832L) == 35184372088832L) ? (int) ((valueBitsH >> 4) & 15L) : -1)));
	}
	
	public long getValueC(){
		return valueBitsC;
	}
	
	public int getFlagBit3(){
		return (((presentBits & 8L) == 8L) ? ((valueBitsC & 8L) == 8L
				? 1
				: 0)
				: -1);
	}
	
	public int getFlagBit5(){
		return (((presentBits & 32L) == 32L) ? ((valueBitsC & 32L) == 32L
				? 1
				: 0)
				: -1);
	}
	
	public int getFlagBit11(){
		return (((presentBits & 2048L) == 2048L) ? ((valueBitsC & 2048L) == 2048L
				? 1
				: 0)
				: -1);
	}
	
	public long getId(){
		return id;
	}
	
	public void setFlagBit1(int value) {
		writeBit(2L, value);
	}
	
	public void setNibble12(int value) {
		writeField(134217728L, value, 12);
	}
	
	public void setFlagBit30(int value){
		writeBit(1073741824L, value);
	}
	
	/**
	 * Replaces itemsG with the items of the new text, so items of earlier calls do not remain.
	 * The LinkedHashSet drops duplicates and keeps insertion order.
	 */
	public void setTextG(String textG){
		// Unlike getParsedTextG, this builds a new set even when the text is empty.
		this.textG=textG;
		this.itemsG=new LinkedHashSet();
		AppUtils.addItems(this.itemsG, textG);
	}
	
	/**
	 * Same as setTextG: itemsF holds the items of the last text only.
	 */
	public void setTextF(String textF){
		this.textF=textF;
		this.itemsF=new LinkedHashSet();
		AppUtils.addItems(this.itemsF, textF);
	}

	public int getFlagBit24(){
		return (((presentBits & 16777216L) == 16777216L) ? ((valueBitsC & 16777216L) == 16777216L
				? 1
				: 0)
				: -1);
	}
	
	public boolean isDefaultFlag() {
		return defaultFlag;
	}
	
	/**
	 * A signed comparison, so it is true only when some bit other than bit 63 is set and bit 63 is
	 * clear.
	 */
	public boolean hasPresentBits(){
		return presentBits>0;
	}

	/**
	 * True when the site has any setting worth storing: a stored field or one of the texts
	 * (user agent, extensions, content types).
	 */
	public boolean hasSettings() {
		// Raw bits in valueBitsC, valueBitsD or valueBitsH without a presence bit do not count,
		// and neither do id or textA.
		return hasPresentBits() || !TextUtils.isEmpty(textE) || !TextUtils.isEmpty(textF) || !TextUtils.isEmpty(textG);
	}

	public void reset()
	{
		// Clears the packed settings, the three texts and both parsed sets, but keeps id, textA,
		// enabled and valueLevel. Afterwards every flag and field getter returns -1, except
		// getFlagBit51, which reads 1.
		presentBits=0;
		valueBitsC=0;
		valueBitsD=0;
		valueBitsH=0;
		defaultFlag=true;
		textE=null;
		textF=null;
		textG=null;
		itemsG=null;
		itemsF=null;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public boolean hasFlagBit0()
	{
		// True only when flag 0 is set and on. Not set (-1) and off (0) both give false.
		return readBit(1L)==1;
	}
	
	public int getFlagBit36() 
	{		
		return (((presentBits & 68719476736L) == 68719476736L) ? ((valueBitsC & 68719476736L) == 68719476736L
				? 1
				: 0)
				: -1);
	}
	
	public int getFlagBit22() 
	{		
		return (((presentBits & 4194304L) == 4194304L) ? ((valueBitsC & 4194304L) == 4194304L
				? 1
				: 0)
				: -1);
	}
	
	public int getFlagBit50() 
	{		
		return (((presentBits & 1125899906842624L) == 1125899906842624L) ? ((valueBitsC & 1125899906842624L) == 1125899906842624L
				? 1
				: 0)
				: -1);
	}
	
	public int getNibble0() 
	{		
		// Presence bit 6 guards the lowest nibble of valueBitsD.
		return (((presentBits & 64L) == 64L) ? (int) ((valueBitsD >> 0) & 15L) : -1);
	}
	
	public String getTextE()
	{
		return textE;
	}
	
	public int getFlagBit42() 
	{		
		return (((presentBits & 4398046511104L) == 4398046511104L) ? ((valueBitsC & 4398046511104L) == 4398046511104L
				? 1
				: 0)
				: -1);
	}
	
	public int getFlagBit49() 
	{		
		return (((presentBits & 562949953421312L) == 562949953421312L) ? ((valueBitsC & 562949953421312L) == 562949953421312L
				? 1
				: 0)
				: -1);
	}
	
	/**
	 * The list screens keep the row's place and checked state in valueLevel and enabled, which
	 * travel in the Parcel but are not stored.
	 */
	public int getPosition() {
		return valueLevel;
	}

	public void setPosition(int position) {
		this.valueLevel = position;
	}

	public boolean isSelected() {
		return enabled;
	}

	public void setSelected(boolean selected) {
		this.enabled = selected;
	}

	/**
	 * The site's ad-block setting (flag bit 28): 0 = whitelisted (no ad blocking on the site),
	 * 1 = always blocked, -1 = not set (the global preference decides).
	 */
	public int getStatus() {
		return readBit(268435456L);
	}

	public void setStatus(int v) {
		writeBit(268435456L, v);
	}

	public void setFlagBit21(int v) 
	{		
		writeBit(2097152L,v);
	}
	
	public void setFlagBit14(int v) 
	{		
		writeBit(16384L,v);
	}
	
	public void setNibble8(int v) 
	{		
		writeField(32768L,v,8);
	}
	
	public void setFlagBit51(int v) 
	{		
		writeBit(2251799813685248L,v);
	}
	
	public void setFlagBit25(int v) 
	{		
		writeBit(33554432L,v);
	}
	
	public void setFlagBit9(int v) 
	{		
		writeBit(512L,v);
	}
	
	public void setFlagBit33(int v) 
	{		
		writeBit(8589934592L,v);
	}
	
	public void setFlagBit31(int v) 
	{		
		writeBit(2147483648L,v);
	}
	
	public void setFlagBit38(int v) 
	{		
		writeBit(274877906944L,v);
	}
	
	public void setFlagBit7(int v) 
	{		
		writeBit(128L,v);
	}
	
	public void setFlagBit52(int v) 
	{		
		writeBit(4503599627370496L,v);
	}
	
	public void setFlagBit34(int v) 
	{		
		writeBit(17179869184L,v);
	}
	
	public void setFlagBit10(int v) 
	{		
		writeBit(1024L,v);
	}
	
	public void setFlagBit41(int v) 
	{		
		writeBit(2199023255552L,v);
	}
	
	public void setFlagBit20(int v) 
	{		
		writeBit(1048576L,v);
	}
	
	public void setNibble16Or20(boolean useAlt,int v) 
	{		
		// Same pairing as getNibble16Or20: true writes shift 16 with presence bit 46, and false
		// writes shift 20 with bit 43.
		if(useAlt) writeField(70368744177664L,v,16);
		else writeField(8796093022208L,v,20);
	}
	
	public void setFlagBit4(int v) 
	{
		writeBit(16L,v);
	}
	
	public void setNibble32Or36(boolean useAlt,int v) 
	{		
		if(useAlt) writeField(281474976710656L,v,32);
		else writeField(35184372088832L,v,36);
	}
	
	public void setFlagBit11(int v) 
	{		
		writeBit(2048L,v);
	}
	
	public void setFlagBit2(int v) 
	{
		writeBit(4L,v);
	}
	
	public void setFlagBit5(int v) 
	{		
		writeBit(32L,v);
	}

	/**
	 * Replaces all flag values at once and leaves presentBits unchanged. Values under clear
	 * presence bits stay invisible to the getters.
	 */
	public void setValueC(long valueC)
	{
		this.valueBitsC=valueC;
	}
	
	public void setDefaultFlag(boolean defaultFlag) {
		this.defaultFlag = defaultFlag;
	}
	
	public void setNibble24Or28(boolean useAlt,int v) 
	{		
		if(useAlt) writeField(140737488355328L,v,24);
		else writeField(17592186044416L,v,28);
	}
	
	public void setFlagBit17(int v) 
	{		
		writeBit(131072L,v);
	}

	public void setValueD(long valueD)
	{
		this.valueBitsD=valueD;
	}
	
	public void setFlagBit35(int v) 
	{		
		writeBit(34359738368L,v);
	}
	
	public WebsiteSettingsInfo setId(long id)
	{
		this.id=id;
		return this;
	}
	
	public void setValueH(long valueH)
	{
		this.valueBitsH=valueH;
	}
	
	// A negative value clears the present bit; otherwise the flag is stored in valueBitsC.
	public final WebsiteSettingsInfo writeBit(long bit, int v) {
		// Any negative v marks the setting as not set. The old value bit stays in valueBitsC but
		// is ignored, because readers test presence first. Any positive v stores 1.
		if (v < 0) {
			presentBits &= ~bit;
		} else {
			presentBits |= bit;
			if (v == 0) {
				// Example: writeBit(512L, 0) sets bit 9 in presentBits and clears it in
				// valueBitsC, so getFlagBit9 returns 0.
				valueBitsC &= ~bit;
			} else
				valueBitsC |= bit;
		}
		return this;
	}
	
	public void setPresentBits(long present)
	{
		this.presentBits=present;
	}
	
	public void setFlagBit32(int v) 
	{		
		writeBit(4294967296L,v);
	}
	
	// A negative value clears the present bit; otherwise a 4-bit value is stored at the given shift.
	public final WebsiteSettingsInfo writeField(long bit, int v, int maskBits) {
		// Example: writeField(256L, 5, 4) sets presence bit 8, clears bits 4 to 7 of valueBitsD
		// with vMask 240 and ORs in 80, so getNibble4 returns 5. v is shifted without masking, so
		// only 0 to 15 read back unchanged.
		if (v < 0) {
			presentBits &= ~bit;
		} else {
			// int shift: for shifts of 32 and more it wraps to the mask within valueBitsH
			long vMask = 15 << maskBits;
			presentBits |= bit;
			// Shifts of 32 and more go to valueBitsH, moved down by 32 to match readField and
			// getNibble32Or36.
			if (maskBits >= 32)
				valueBitsH = (v << (maskBits - 32)) | (valueBitsH & ~vMask);
			else
				valueBitsD = (v << maskBits) | (valueBitsD & ~vMask);
		}
		return this;
	}
	
	public void setFlagBit19(int v) 
	{		
		writeBit(524288L,v);	
	}
	
	public void setFlagBit18(int v) 
	{		
		writeBit(262144L,v);
	}
	
	public void setFlagBit22(int v) 
	{		
		writeBit(4194304L,v);
	}
	
	public void setFlagBit50(int v) 
	{		
		writeBit(1125899906842624L,v);
	}
	
	public void setFlagBit42(int v) 
	{		
		writeBit(4398046511104L,v);
	}
	
	public void setFlagBit49(int v) 
	{		
		writeBit(562949953421312L,v);
	}
	
	public void setNibble0(int v) 
	{		
		writeField(64L,v,0);
	}
	
	public void setTextE(String textE)
	{
		this.textE=textE;
	}
	
	public void setFlagBit0(boolean v) 
	{		
		// Takes a boolean, so it always marks flag 0 as set and can never return it to -1.
		// writeBit(1L, -1) does that.
		writeBit(1L, ((v)? 1 : 0));
	}
	
	public void setFlagBit12(int v) 
	{
		writeBit(4096L,v);
	}
	
	public void setFlagBit13(int v) 
	{
		writeBit(8192L,v);
	}
	
	public void setFlagBit26(int v) 
	{		
		writeBit(67108864L,v);
	}
	
	public void setFlagBit23(int v) 
	{		
		writeBit(8388608L,v);
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled=enabled;
	}
	
	public void setFlagBit39(int v) 
	{		
		writeBit(549755813888L,v);
	}
	
	public void setFlagBit16(int v) 
	{		
		writeBit(65536L,v);
	}
	
	public void setNibble4(int v) 
	{		
		writeField(256L,v,4);
	}
	
	public void setFlagBit37(int v) 
	{		
		writeBit(137438953472L,v);
	}
	
	public void setFlagBit40(int v) 
	{		
		writeBit(1099511627776L,v);
	}
	
	public void setValueLevel(int valueLevel)
	{
		this.valueLevel=valueLevel;
	}

	public void setFlagBit24(int v) 
	{		
		writeBit(16777216L,v);
	}
	
	public void setFlagBit36(int v) 
	{		
		writeBit(68719476736L,v);
	}
	
	public void setFlagBit3(int v) 
	{		
		writeBit(8L,v);
	}

	/**
	 * Android uses this to rebuild instances through the Parcel constructor.
	 */
	public static final Parcelable.Creator<WebsiteSettingsInfo> CREATOR = new Parcelable.Creator<WebsiteSettingsInfo>() {
		public WebsiteSettingsInfo[] newArray(int size) {
			return new WebsiteSettingsInfo[size];
		}

		public WebsiteSettingsInfo createFromParcel(Parcel parcel) {
			return new WebsiteSettingsInfo(parcel);
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// Fields are written in a fixed order that the Parcel constructor reads back in exactly
		// the same order. Adding or moving a field means changing both places.
		out.writeLong(id);
		out.writeString(textA);
		out.writeLong(presentBits);
		out.writeLong(valueBitsC);
		out.writeLong(valueBitsD);
		out.writeLong(valueBitsH);
		out.writeString(textE);
		out.writeString(textF);
		out.writeString(textG);
		// Booleans are written as bytes (1 or 0), and the constructor maps any non-zero byte back
		// to true.
		out.writeByte((byte) (enabled ? 1 : 0));
		out.writeInt(valueLevel);
		out.writeByte((byte) (defaultFlag ? 1 : 0));
	}

	/**
	 * Rebuilds every field except itemsF and itemsG, which stay null until they are parsed again.
	 */
	public WebsiteSettingsInfo(Parcel in) {
		id = in.readLong();
		textA = in.readString();
		presentBits = in.readLong();
		valueBitsC = in.readLong();
		valueBitsD = in.readLong();
		valueBitsH = in.readLong();
		textE = in.readString();
		textF = in.readString();
		textG = in.readString();
		enabled = in.readByte() != 0;
		valueLevel = in.readInt();
		defaultFlag = in.readByte() != 0;
	}

	/**
	 * The site pattern (textA) the settings belong to; for an inherited entry, the domain whose
	 * entry it takes its policy from.
	 */
	public String getDomain() {
		return textA;
	}

	/**
	 * The policy of the site, its main switch (flag bit 0): 0 denies, 1 allows, -1 (not set)
	 * defers to the owning domain.
	 */
	public int getPolicy() {
		// An inlined readBit(1L): 1 or 0 when flag 0 is set, -1 when it is not.
		return (presentBits & 1L) == 1L ? ((valueBitsC & 1L) == 1L ? 1 : 0) : -1;
	}

	/** The entry was not set by the user but comes with the defaults (defaultFlag). */
	public boolean isInherited() {
		// Reads defaultFlag, which starts as true and which reset sets back to true.
		return defaultFlag;
	}
}
