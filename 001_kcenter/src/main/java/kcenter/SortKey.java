/*
 * Pairs a model column with its direction; SortRow reverses comparisons for -1.
 */
package kcenter;

final class SortKey {

  int column;
  int direction;

  public SortKey(int column, int direction) {
    this.column = column;
    this.direction = direction;
  }
}
