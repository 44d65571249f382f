/*
 * CalendarView that, when a touch starts on it, asks its parent not to intercept the rest of the
 * gesture, so enclosing scrolling containers do not take over the calendar's own scrolling. It
 * never intercepts events itself.
 */
package com.evvotix.merlincustomerorderpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.CalendarView;

public class ScrollCalendar  extends CalendarView {

    public ScrollCalendar(Context context) {
        super(context);
    }

    public ScrollCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollCalendar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        int action = event.getActionMasked();

        // Keep the parent from stealing the scroll gesture once a touch starts
        switch ( action ) {
            case MotionEvent.ACTION_DOWN:
                final ViewParent viewParent = getParent();
                // getParent is null while the view is detached, hence the check; the request
                // passes up the parent chain and lasts until the gesture ends.
                if ( viewParent != null) viewParent.requestDisallowInterceptTouchEvent(true);
                break;
        }
        // Returning false passes every event on to the calendar's children.
        return false;
    }
}
