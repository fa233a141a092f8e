package com.TelriVo.DeskClockPlus;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SlidingDrawer;

/**
 * A horizontal fling flips the ViewFlipper pages, a vertical one opens or closes the drawer.
 * Either target may be null.
 */
public class DeskClockGestureDetector extends GestureDetector.SimpleOnGestureListener {
    private static final int SWIPE_MIN_DISTANCE = 60;
    //Vert move are less most likely due to the fact that moving the notification bar is vert move
    private static final int SWIPE_MIN_DISTANCE_VERT = 20;
    /**
     * Minimum fling speed, in pixels per second.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;
    
    private MyViewFlipper _ViewFlipper;
    private SlidingDrawer _SlidingDrawer;
    
    private Animation SLIDE_LEFT_IN;
    private Animation SLIDE_LEFT_OUT;
    private Animation SLIDE_RIGHT_IN;
    private Animation SLIDE_RIGHT_OUT;
    
    public DeskClockGestureDetector(Context BaseContext, MyViewFlipper Flipper, SlidingDrawer Drawer)
    {
    	SLIDE_LEFT_IN = AnimationUtils.loadAnimation(BaseContext, R.anim.slide_left_in);
		SLIDE_LEFT_OUT = AnimationUtils.loadAnimation(BaseContext, R.anim.slide_left_out);
		SLIDE_RIGHT_IN = AnimationUtils.loadAnimation(BaseContext, R.anim.slide_right_in);
		SLIDE_RIGHT_OUT = AnimationUtils.loadAnimation(BaseContext, R.anim.slide_right_out);
         
		_ViewFlipper = Flipper;
		_SlidingDrawer = Drawer;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
         float velocityY)
		 {
		 
    	boolean RetVal = false;
    	boolean Vert = false;
    	boolean Horz = false;
		 
		 // Any exception is swallowed and whatever RetVal holds so far is returned.
		 try {
		 
			 // Picks the dominant axis; a tie counts as horizontal.
			 if(Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX()))
				 Vert = true;
			 else
				 Horz = true;
			 
			 if((Vert || Horz) && !(Horz && Vert))
			 {
			 
				if(Horz && _ViewFlipper == null)
					return RetVal;
				
				if(Horz)
				{
					// Finger moved left by more than 60 px, e.g. from x 300 to 200: show the next
					// page.
					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
					{
						_ViewFlipper.setInAnimation(SLIDE_LEFT_IN);
						_ViewFlipper.setOutAnimation(SLIDE_LEFT_OUT);
						
						//If we have only one item in the ViewFlipper, Don't flip.
						if(_ViewFlipper.getChildCount() > 1)
							_ViewFlipper.showNext();
						
						// The fling counts as handled even when there is only one page and no flip
						// happens.
						RetVal = true;
					}
					else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
					{
						_ViewFlipper.setInAnimation(SLIDE_RIGHT_IN);
						_ViewFlipper.setOutAnimation(SLIDE_RIGHT_OUT);
						
						//If we have only one item in the ViewFlipper, Don't flip.
						if(_ViewFlipper.getChildCount() > 1)
							_ViewFlipper.showPrevious();
						
						RetVal = true;
					}
				}
				
				if(Vert && _SlidingDrawer != null)
				{
					// An upward swipe of more than 20 px opens the drawer, a downward one closes
					// it.
					if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE_VERT && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
					{
						_SlidingDrawer.open();
						System.out.println("GD: Drawer Open");
						RetVal = true;
					}
					else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE_VERT && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
					{
						_SlidingDrawer.close();
						System.out.println("GD: Drawer Closed");
						RetVal = true;
					}
				}

			 }

		 } catch (Exception e) {

			 //Don't crash just do nothing :-)
		 }

			// This return takes care of all unfinished cases
			// (diagonals etc.) which are otherwise not
			// processed in the code
			return RetVal;
    }
}
