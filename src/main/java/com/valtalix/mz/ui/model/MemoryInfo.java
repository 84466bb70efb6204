/*
 * Mutable holder of used and total counts for the memory zone, internal storage, SD card, FenneDex
 * and cloud, plus a favorites count. Every field starts at zero and is changed only by a plain
 * setter, with no checks or derived values. The fields have package access, so other classes in
 * this package can also read and write them directly.
 */
package com.valtalix.mz.ui.model;

public class MemoryInfo {

  /**
   * Each used count is stored without comparison to its matching total, so a used count may exceed
   * its total.
   */
  long memoryZoneUsedCount;
  long internalUsedCount;
  long sdcardUsedCount;
  long fenneDexUsedCount;
  long cloudUsedCount;

  /**
   * Totals are set independently of the used counts, and nothing here sums the per-source totals
   * into memoryZoneTotalCount.
   */
  long internalTotalCount;
  long sdcardTotalCount;
  long fenneDexTotalCount;
  long memoryZoneTotalCount;
  long cloudTotalCount;

  long favoritesCount;


  /**
   * The cloud total accessors put Total first in their names, unlike most other total accessors,
   * but they read and write cloudTotalCount.
   */
  public long getTotalCloudCount() {
    return cloudTotalCount;
  }

  public void setTotalCloudCount(long cloudCount) {
    this.cloudTotalCount = cloudCount;
  }


  public void setFavoritesCount(long favoritesCount) {
    this.favoritesCount = favoritesCount;
  }

  public long getFavoritesCount() {
    return favoritesCount;
  }

  /**
   * Reads memoryZoneTotalCount; its setter below uses the other word order,
   * setMemoryZoneTotalCount.
   */
  public long getTotalMemoryZoneCount() {
    return memoryZoneTotalCount;
  }

  public void setMemoryZoneTotalCount(long memoryZoneCount) {
    this.memoryZoneTotalCount = memoryZoneCount;
  }

  public long getSdcardTotalCount() {
    return sdcardTotalCount;
  }

  public void setSdcardTotalCount(long sdcardCount) {
    this.sdcardTotalCount = sdcardCount;
  }

  public long getFenneDexTotalCount() {
    return fenneDexTotalCount;
  }

  public void setFenneDexTotalCount(long fenneDexCount) {
    this.fenneDexTotalCount = fenneDexCount;
  }

  public long getInternalTotalCount() {
    return internalTotalCount;
  }

  public void setInternalTotalCount(long internalCount) {
    this.internalTotalCount = internalCount;
  }

  public long getCloudUsedCount() {
    return cloudUsedCount;
  }

  public void setCloudUsedCount(long cloudCount) {
    this.cloudUsedCount = cloudCount;
  }

  public long getMemoryZoneUsedCount() {
    return memoryZoneUsedCount;
  }

  public void setMemoryZoneUsedCount(long memoryZoneCount) {
    this.memoryZoneUsedCount = memoryZoneCount;
  }

  public long getSdcardUsedCount() {
    return sdcardUsedCount;
  }

  public void setSdcardUsedCount(long sdcardCount) {
    this.sdcardUsedCount = sdcardCount;
  }

  public long getFenneDexUsedCount() {
    return fenneDexUsedCount;
  }

  public void setFenneDexUsedCount(long fenneDexCount) {
    this.fenneDexUsedCount = fenneDexCount;
  }

  public long getInternalUsedCount() {
    return internalUsedCount;
  }

  public void setInternalUsedCount(long internalCount) {
    this.internalUsedCount = internalCount;
  }
}
