/*
 * Groups source-only marker annotations for note-related int values, plus a color table read from
 * app resources. The table is read when the interface is first initialized, so the app context
 * must exist by then.
 */
package com.baidu.input.meeting;

import com.baidu.input.R;
import com.baidu.input.pub.Global;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface NoteConstant {
    @Retention(RetentionPolicy.SOURCE)
    @interface NoteType{
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface ActionType{
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface MeetingStatus{
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface MemberStatus{
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface TimeType{
    }

    int[] allStarColors = Global.getAppContext().getResources()
            .getIntArray(R.array.meeting_all_star_color);
}
