/*
 * Stores one 2-D point in a two-element array, x at index 0 and y at 1.
 */
package garrevia;

class Mypoint{
  double xy[] = new double[2]; //degree of freedom
  
  public void init(){
    for (int i=0; i<2; i++){
      this.xy[i] = 0;
    }
  }
  
  Mypoint(double x, double y){
    this.xy[0] = x;
    this.xy[1] = y;
  }
  
  public double xy(int i){
    return this.xy[i];
  }
}
