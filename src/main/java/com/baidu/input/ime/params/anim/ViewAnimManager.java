/*
 * Keeps a host view's animation targets in an active and a finished list, advances them on each
 * timing pulse and invalidates only the area they touched. addTarget starts a target on the main
 * thread and registers this manager with the thread's TimingPulse. Each onPulse seeks running
 * AnimTargets and moves stopped, enabled targets to the finished list. It builds a dirty rectangle
 * from active and finished targets plus the previous frame's area, then invalidates it.
 * drawTargets paints active targets during the view's draw, and stopAll empties the active list,
 * optionally handing the stopped targets to a later pulse for repaint.
 */
package com.baidu.input.ime.params.anim;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public class ViewAnimManager
    implements IPulseReceiver
{

    public ViewAnimManager(View hostView)
    {
        activeTargets = null;
        finishedTargets = null;
        fullInvalidate = true;
        view = hostView;
        dirtyRect = new Rect();
        lastRect = new Rect();
    }

    public void setFullInvalidate(boolean flag)
    {
        fullInvalidate = flag;
    }

    /**
     * Calls from other threads are reposted to the main looper and rerun there, so the list
     * changes made here happen on the main thread.
     */
    protected void addTarget(final IAnimTarget target)
    {
        if(Looper.myLooper() != Looper.getMainLooper())
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                public void run()
                {
                    addTarget(target);
                }
            });
        else
        {
            ensureLists();
            activeTargets.add(target);
            if(target instanceof AnimTarget)
            {
                AnimTarget animtarget = (AnimTarget)target;
                // start gets the uptime clock, the same clock TimingPulse passes to onPulse, so
                // seek times line up.
                animtarget.start(SystemClock.uptimeMillis());
                if(null != animtarget.getBounds())
                {
                    // lastRect grows to cover both the target's bounds and its dirty bounds, so
                    // the first pulse also clears the area the target had when it started.
                    if(lastRect.isEmpty())
                        lastRect.set(animtarget.getBounds());
                    else
                        lastRect.union(animtarget.getBounds());
                    animtarget.computeDirtyBounds(sTempRect);
                    if(lastRect.isEmpty())
                        lastRect.set(sTempRect);
                    else
                        lastRect.union(sTempRect);
                }
            } else
            if(isPulseRequired())
                return;
            TimingPulse.getInstance().addReceiver(this);
        }
    }

    protected boolean isPulseRequired()
    {
        return true;
    }

    /**
     * Removing first keeps a single entry before addTarget appends the target again and restarts
     * it at the current time.
     */
    public void restartTarget(AnimTarget animtarget)
    {
        if(activeTargets != null && activeTargets.contains(animtarget))
            activeTargets.remove(animtarget);
        addTarget(animtarget);
    }

    /**
     * Does nothing for targets that are not active. finishedTargets exists whenever activeTargets
     * does, because ensureLists creates both.
     */
    public void markFinished(IAnimTarget target)
    {
        if(activeTargets != null && activeTargets.contains(target))
        {
            activeTargets.remove(target);
            finishedTargets.add(target);
        }
    }

    private void ensureLists()
    {
        if(activeTargets == null)
            activeTargets = new ArrayList();
        if(finishedTargets == null)
            finishedTargets = new ArrayList();
    }

    /**
     * Returns true only when no AnimTarget was active at the start of this pass. After the last
     * target finishes, the next pulse therefore finds both lists empty, resets the saved
     * rectangles and ends the run.
     */
    public boolean onPulse(long frameTime)
    {
        boolean done = true;
        if(activeTargets == null || finishedTargets == null)
            return done;
        if(activeTargets.isEmpty() && finishedTargets.isEmpty())
        {
            dirtyRect.setEmpty();
            lastRect.setEmpty();
            return done;
        }
        boolean hadAnimTarget = false;
        // Walks backwards so entries can be removed while the remaining indexes stay valid.
        for(int i = activeTargets.size() - 1; i >= 0; i--)
        {
            IAnimTarget target = activeTargets.get(i);
            if(target instanceof AnimTarget)
            {
                hadAnimTarget = true;
                advanceTarget((AnimTarget)target, frameTime);
            }
            // A stopped target that is disabled stays in the active list.
            if(!target.isRunning() && target.isEnabled())
            {
                finishedTargets.add(target);
                activeTargets.remove(target);
            }
        }

        dirtyRect.setEmpty();
        sTempRect.setEmpty();
        for(Iterator iterator = activeTargets.iterator(); iterator.hasNext();)
        {
            IAnimTarget target = (IAnimTarget)iterator.next();
            // Active frame-based targets add no area here; their bounds enter the dirty area only
            // once they are in the finished list.
            if(!(target instanceof FrameAnimTarget))
            {
                ((AnimTarget)target).computeDirtyBounds(sTempRect);
                if(!dirtyRect.isEmpty())
                    dirtyRect.union(sTempRect);
                else
                    dirtyRect.set(sTempRect);
            }
        }

        Iterator finishedIterator = finishedTargets.iterator();
        do
        {
            if(!finishedIterator.hasNext())
                break;
            IAnimTarget target = (IAnimTarget)finishedIterator.next();
            Rect rect = target.getBounds();
            if(null != rect)
                if(!dirtyRect.isEmpty())
                    dirtyRect.union(rect);
                else
                    dirtyRect.set(rect);
        } while(true);
        // Finished targets are invalidated on this pass only, then forgotten.
        finishedTargets.clear();
        // The dirty area covers this frame's bounds plus the previous frame's, so old pixels get cleared.
        if(dirtyRect.isEmpty())
            dirtyRect.set(lastRect);
        else
        {
            // Grown by one pixel per side, so 10,10,20,20 becomes 9,9,21,21 and edge pixels are
            // covered. The grown area, taken before the union with lastRect, is what the next
            // frame remembers.
            dirtyRect.set(dirtyRect.left - 1, dirtyRect.top - 1, dirtyRect.right + 1, dirtyRect.bottom + 1);
            sTempRect.set(dirtyRect);
            if(!lastRect.isEmpty())
                dirtyRect.union(lastRect);
        }
        lastRect.set(sTempRect);
        // With fullInvalidate off, the whole view is invalidated on every pulse instead of only
        // the dirty area.
        if(fullInvalidate)
        {
            if(!dirtyRect.isEmpty())
                invalidateRect(dirtyRect);
        } else
        {
            view.invalidate();
        }
        done = !hadAnimTarget;
        return done;
    }

    /**
     * isTimeUp is checked before seeking, so a target past its time is ended first and seeked only
     * if it still reports running.
     */
    protected void advanceTarget(AnimTarget animtarget, long frameTime)
    {
        if(animtarget != null)
        {
            if(animtarget.isTimeUp(frameTime))
                animtarget.end();
            if(animtarget.isRunning())
                animtarget.seekToTime(frameTime);
        }
    }

    /**
     * Returns early unless both lists exist; only active targets are drawn.
     */
    public void drawTargets(Canvas canvas)
    {
        if(activeTargets == null || finishedTargets == null)
            return;
        for(Iterator iterator = activeTargets.iterator(); iterator.hasNext(); ((IAnimTarget)iterator.next()).draw(canvas));
    }

    public void invalidateRect(Rect rect)
    {
        if(null != rect && !rect.isEmpty())
            view.invalidate(rect);
    }

    /**
     * FrameAnimTargets are force-stopped and the others stopped, in reverse order. With
     * repaintBounds true the stopped targets move to finishedTargets, so a later pulse invalidates
     * their bounds. Either way the active list ends empty.
     */
    public void stopAll(boolean repaintBounds)
    {
        if(activeTargets != null)
        {
            for(int i = activeTargets.size() - 1; i >= 0; i--)
            {
                IAnimTarget target = activeTargets.get(i);
                if(target instanceof FrameAnimTarget)
                    ((FrameAnimTarget)target).forceStop();
                else
                    target.stop();
            }

            if(repaintBounds)
                finishedTargets.addAll(activeTargets);
            activeTargets.clear();
        }
    }

    /**
     * A scratch rectangle shared by every manager instance; its contents matter only within a
     * single call.
     */
    private static Rect sTempRect = new Rect();
    protected View view;
    protected ArrayList<IAnimTarget> activeTargets;
    protected ArrayList<IAnimTarget> finishedTargets;
    private Rect dirtyRect;
    private boolean fullInvalidate;
    private Rect lastRect;
    public static float sDurationScale = 1.0F;

}
