/*
 * Keeps a start/end pair whose roles swap with a checked flag: getCurrent returns end when checked
 * and start otherwise, and getAlternate returns the other. setDefaults stores base values and
 * clears the override flag. setOverrides records overrides, which are written into the pair
 * swapped while checked. 0x80000000 (Integer.MIN_VALUE) marks an unset value throughout.
 */
package unnamed;

public class DualStateValue {
  public int start = 0;
  public int end = 0;
  public int overrideStart = 0x80000000;
  public int overrideEnd = 0x80000000;
  public int defaultStart = 0;
  public int defaultEnd = 0;
  public boolean checked = false;
  public boolean overridden = false;

  public int getEnd() {
    return this.end;
  }

  public int getStart() {
    return this.start;
  }

  public void setDefaults(int start, int end) {
    this.overridden = false;
    // A 0x80000000 argument leaves both that default and its current value unchanged.
    if (start != 0x80000000) {
      this.defaultStart = start;
      this.start = start;
    }

    if (end != 0x80000000) {
      this.defaultEnd = end;
      this.end = end;
    }

  }

  public void setChecked(boolean value) {
    if (value != this.checked) {
      this.checked = value;
      if (this.overridden) {
        int override;
        // Example, checked with overrides start=5 and end=9: start becomes 9 and end becomes 5, so
        // getCurrent returns 5. An unset override falls back to its default.
        if (value) {
          override = this.overrideEnd;
          this.start = override == 0x80000000 ? this.defaultStart : override;
          override = this.overrideStart;
          this.end = override == 0x80000000 ? this.defaultEnd : override;
        } else {
          override = this.overrideStart;
          this.start = override == 0x80000000 ? this.defaultStart : override;
          override = this.overrideEnd;
          this.end = override == 0x80000000 ? this.defaultEnd : override;
        }
      } else {
        // Without overrides, the pair is reset to the defaults.
        this.start = this.defaultStart;
        this.end = this.defaultEnd;
      }
    }

  }

  public int getCurrent() {
    return this.checked ? this.end : this.start;
  }

  public void setOverrides(int start, int end) {
    this.overrideStart = start;
    this.overrideEnd = end;
    this.overridden = true;
    // The overrides are swapped here as in setChecked. Unlike setChecked, an unset override keeps
    // the current value instead of falling back to the default.
    if (this.checked) {
      if (end != 0x80000000) {
        this.start = end;
      }

      if (start != 0x80000000) {
        this.end = start;
      }
    } else {
      if (start != 0x80000000) {
        this.start = start;
      }

      if (end != 0x80000000) {
        this.end = end;
      }
    }

  }

  public int getAlternate() {
    return this.checked ? this.start : this.end;
  }
}
