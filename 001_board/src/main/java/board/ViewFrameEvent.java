/*
 * Pairs a time with the frame that ViewFrameAnimation applies then.
 */
package board;

class ViewFrameEvent{
  int time;
  ViewFrame frame;
  ViewFrameEvent(int time, ViewFrame frame){
    this.time = time;
    this.frame = frame;
  }
}
