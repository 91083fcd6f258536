/*
 * Immutable pair of flags saying whether a device is online and whether it is awake. Two instances
 * are equal only when both flags match, and the hash follows the same two flags.
 */
package myq.sdk.common.misc.tend;

public final class DeviceStatus2 {
  private final boolean isOnline;
  private final boolean isAwake;

  public DeviceStatus2(boolean isOnline, boolean isAwake) {
    this.isOnline = isOnline;
    this.isAwake = isAwake;
  }

  public final boolean isOnline() {
    return this.isOnline;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (!(o instanceof DeviceStatus2)) {
      return false;
    } else {
      DeviceStatus2 other = (DeviceStatus2)o;
      if (this.isOnline != other.isOnline) {
        return false;
      } else {
        return this.isAwake == other.isAwake;
      }
    }
  }


  @Override
  public int hashCode() {
    // Packs both flags into a value from 0 to 32, so each of the four flag pairs gets its own
    // hash; online and asleep gives 1 * 31 + 0 = 31.
    int result = this.isOnline ? 1 : 0;
    result = result * 31;
    return result + (this.isAwake ? 1 : 0);
  }

  @Override
  public String toString() {
    return "DeviceStatus(isOnline=" + this.isOnline + ", isAwake=" + this.isAwake + ")";
  }
}
