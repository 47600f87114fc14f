/*
 * Declares an int-returning sample call taking a WaitingDialog, plus reset.
 */
package kcenter;

public interface Sampler {

  public int sample(final WaitingDialog listener);

  public void reset();
}
