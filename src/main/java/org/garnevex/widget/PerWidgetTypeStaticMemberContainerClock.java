package org.garnevex.widget;

import android.text.format.Time;

/**
 * Clock state shared by every widget of one provider type. Each provider subclass keeps its own
 * static instance, so the state is per type and not per widget.
 */
public class PerWidgetTypeStaticMemberContainerClock {
	
	public class TimeHelper
	{
		public Time mTime= new Time();  
		public int mPrevHour;
		public int mPrevMin;
		public int mPrevSec;

		public TimeHelper(){			
			mTime.setToNow();            
		}
				
		public void updateTimeToCurrent()
		{
			// The previous values must be copied before setToNow, because the flip draws the
			// previous digit beside the current one.
			mPrevHour = this.mTime.hour;
			mPrevMin = this.mTime.minute;
			mPrevSec = this.mTime.second;
			this.mTime.setToNow();
		}
	}
	
	/*
	 * indicates if the very first time changed event is triggered. 
	 */
	public boolean bFirstTimeChangedEventIsTriggered = false;
	
	/*
	 * indicate if we need to keep trigger the next time changed event
	 */
	public boolean bContinueTriggerNextTimeChangedEvent = true;
	
	/**
	 * -1 lies outside every valid time field.
	 */
	public int second = -1;
	public int minute = -1;
	public int hour   = -1;
	
	public boolean bHour   = false;
	public boolean bMinute = false;
	public boolean bSecond = false;
	
	public boolean bAHour   = false; // hour field has a pending flip animation
	public boolean bAMinute = false;
	public boolean bASecond = false;
	
	public int  screenRotation = -1;  // indicate the screen rotation status

	public TimeHelper timeHelper = new TimeHelper(); // store the current and previous time
	public PerWidgetTypeStaticMemberContainerClock(){
		
	}
	
}
