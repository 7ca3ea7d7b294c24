/*
 * Holds one clock widget's settings as public fields, filled once by the constructor. The
 * constructor also splits the text and background colors into an alpha value and an opaque color.
 */
package org.garnevex.preference;

public class ClockWidgetPreferenceContainer
{
	public int mWidgetID;
	public int textARGB;//text original ARGB
	public int textA;//text alpha channel
	public int textRGB;//text RGB

	public int bgARGB;//background original ARGB
	public int bgA;//ARGB Alpha channel
	public int bgRGB;//RGB without byte-3
	
	public boolean mBShadow;
	public boolean mBMode24H;
	public boolean mBDisplayRoundRect;
	public boolean mBShowConfigIcon;
	public boolean mShowRoundBackgroundWithShadow; //flag to indicate 
		// whether a new background drawing algorithm should be used
	public PreferenceManagerClock.TransitionEffect mEffect;
	public int mFreq;
	public int mWidgetSize;
	public String mFontStyle;
	public PreferenceManagerClock.AniSpeed mSpeed;
	public String mClickOpenPackageName;
	public String mDateFormat;
	
	public ClockWidgetPreferenceContainer(	int widgetID,
											int textAHexRGB,
											int bgAHexRGB,
											boolean bShadow,
											boolean b24H,
											PreferenceManagerClock.TransitionEffect effect,
											String fontStyle,
											PreferenceManagerClock.AniSpeed speed,
											int freq,
											String clickOpenPackageName,
											int widgetSize,
											String dateFormat,
											boolean bShowConfigIcon,
										 	boolean bShowNewBackground
											)
	{
		mWidgetID = widgetID;
		textARGB = textAHexRGB;
		bgARGB = bgAHexRGB;
		mBShadow = bShadow;
		mBMode24H = b24H;
		mEffect = effect;
		mFreq = freq;
		mFontStyle = fontStyle;
		mSpeed = speed;
		mClickOpenPackageName = clickOpenPackageName;
		mWidgetSize = widgetSize;
		mDateFormat = dateFormat;
		mBShowConfigIcon = bShowConfigIcon;
		
		// This runs after textARGB and bgARGB are assigned, because it derives textA, textRGB, bgA
		// and bgRGB from them. mBDisplayRoundRect is always set true here, whatever the arguments.
		convertTextARGB();
		mBDisplayRoundRect = true;
		mShowRoundBackgroundWithShadow = bShowNewBackground;
	}
	
	private void convertTextARGB()
	{
		// For 0x80FF0000, textA is 0x80 (128) and textRGB becomes 0xFFFF0000: the low 24 bits with
		// alpha forced to 0xFF. The background gets the same split, so 0xC1FFFFFF gives bgA 193
		// and bgRGB 0xFFFFFFFF.
		textA = ((textARGB >>> 24) & 0xFF);
		textRGB = (textARGB & 0x00FFFFFF);
		textRGB |= 0xFF000000;
		bgA = ((bgARGB >>> 24) & 0xFF);
		bgRGB = (bgARGB & 0x00FFFFFF);
		bgRGB |= 0xFF000000;
	}
}
