package garrevia;

/**
 * Mutable int holder, so a method can hand an int back through its argument.
 */
class Int {
  private int value;

  Int(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /**
   * Seen by every holder of this same Int.
   */
  public void setValue(int value) {
    this.value = value;
  }
}
