/*
 * Immutable slider item: its display text plus the start and end values of the span it covers.
 */
package cn.jalvetix.common.widgets.DateSlider;

public class TimeObject {
    
    public final long startTime;
    public final long endTime;
    public final CharSequence text;
    
    public TimeObject(CharSequence itemText, long start, long end) {
        text = itemText;
        startTime = start;
        endTime = end;
    }
}
