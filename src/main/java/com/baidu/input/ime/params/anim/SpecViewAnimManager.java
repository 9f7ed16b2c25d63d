/*
 * Gives a view's animations a dirty region shifted below the candidate bar and ties pulse
 * completion to frame-based targets. onPulse runs the base pass first. It then unions the bounds
 * of every FrameAnimTarget still active and invalidates that area.
 */
package com.baidu.input.ime.params.anim;

import android.graphics.Rect;
import android.view.View;

import com.baidu.ServiceLocator3;

import java.util.ArrayList;

public class SpecViewAnimManager extends ViewAnimManager {

    public SpecViewAnimManager(View view)
    {
        super(view);
    }

    /**
     * Returning false lets addTarget go on to register with TimingPulse for targets that are not
     * AnimTarget instances, where the base class returns early.
     */
    protected boolean isPulseRequired()
    {
        return false;
    }

    // Shifted down by the candidate bar height before invalidating.
    public void invalidateRect(Rect rect)
    {
        int i = ServiceLocator3.getViews().getCandidateViewHeight();
        view.invalidate(rect.left, rect.top + i, rect.right, rect.bottom + i);
    }

    public boolean onPulse(long l)
    {
        // The result is true only when the base pass reports done and every active FrameAnimTarget
        // has completed; when the base pass is not done, nothing extra is invalidated.
        boolean flag = false;
        if(super.onPulse(l))
        {
            Rect rect = null;
            flag = true;
            // Reads the list as the base pass left it, so targets already moved to the finished
            // list are not counted.
            ArrayList<IAnimTarget> arraylist = activeTargets;
            int j = arraylist.size();
            for(int i = 0; i < j; i++)
            {
                IAnimTarget ianimtarget = arraylist.get(i);
                if(ianimtarget instanceof FrameAnimTarget)
                {
                    if(null == rect)
                    {
                        rect = new Rect();
                        rect.set(ianimtarget.getBounds());
                    } else
                    {
                        rect.union(ianimtarget.getBounds());
                    }
                    if(!ianimtarget.isCompleted())
                        flag = false;
                }
            }

            if(null != rect)
                invalidateRect(rect);
        }
        return flag;
    }

    /**
     * Unlike the base version, skips the isTimeUp check and only seeks running targets to the
     * frame time.
     */
    protected void advanceTarget(AnimTarget animtarget, long l)
    {
        if(null != animtarget && animtarget.isRunning())
            animtarget.seekToTime(l);
    }
}
