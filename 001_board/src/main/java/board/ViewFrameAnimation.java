/*
 * Applies the frame of the last event at or before the given time; the loop stops at the first
 * later event, so events must be in ascending time.
 */
package board;

import java.util.ArrayList;

class ViewFrameAnimation{
  int prev_time;
  ArrayList events;
  void tick_playing(int time){
    ViewFrameEvent last_event = null;
    for (int i=0; i<events.size(); i++){
      ViewFrameEvent event = (ViewFrameEvent) events.get(i);
      if (event.time > time) break;
      last_event = event;
    }
    if (last_event == null) return;
    last_event.frame.apply();
  }
}
